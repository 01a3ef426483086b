/*
 * Shows a screen saying the device is unsupported or may be unsupported, choosing the message from
 * an integer extra in the starting intent, and offers a continue button that opens LaunchActivity
 * and closes this screen.
 */
package com.ixronia.andrd.provisioning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.ui.LaunchActivity;

public class ProvisioningUnsupported extends Activity {
	
	private static ProvisioningUnsupported self;
    public static ProvisioningUnsupported getInstance() { return self; }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.provisioning_unsupported);
       setupUIListners();
       
       // The starting intent must carry extras; if the supported_reply key is absent, getInt
       // yields 0, which takes the else branch in setupUnsupportedText.
       int supportedReply = getIntent().getExtras().getInt("supported_reply");
       setupUnsupportedText(supportedReply);
    }
    
    protected void setupUnsupportedText(int supportedReply) {
    	TextView unsupported = (TextView) findViewById(R.id.unsupported_warning_text);
    	// Only a reply of exactly 30 shows the unsupported message; any other value, including 0,
    	// shows the unsure message.
    	if (supportedReply == 30) {
    		unsupported.setText(R.string.unsupported_device_msg);
    	} else {
    		unsupported.setText(R.string.unsupported_unsure_device_msg);
    	}
    }
    
    private void setupUIListners() {
    	// setup button listeners
    	Button actionBtn;
    	actionBtn = (Button) findViewById(R.id.continue_btn);
     	if (actionBtn != null) {
			actionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	Intent intent = new Intent(ProvisioningUnsupported.this.getApplicationContext(), LaunchActivity.class); 
			    	
			    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				    startActivity(intent);
				    // Finishing right after starting LaunchActivity removes this screen, so
				    // pressing back from LaunchActivity does not return here.
				    ProvisioningUnsupported.this.finish();
				}
			});
		} // if (actionBtn != null
    }
}
