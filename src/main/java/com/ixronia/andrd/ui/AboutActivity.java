/*
 * Shows the about screen with the app's version label and a button that opens the log-sending
 * screen.
 */
package com.ixronia.andrd.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.reporting.SendLogsActivity;

public class AboutActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_splash);

        PackageManager pm = getPackageManager();
        String version = getString(R.string.version) + " ";
        try
        {
          PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
          // versionName comes from this package's own manifest, so the label becomes the localized
          // version word, a space, then for example "1.2".
          version += pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        	// If the package lookup fails, the label ends in the localized unknown text instead.
        	version += getString(R.string.unknown);
          e.printStackTrace();
        }

        TextView ver = ((TextView) findViewById(R.id.about_version));
        if (ver != null)
        	ver.setText(version);
        
        Button sendLogsBtn = (Button) findViewById(R.id.send_logs_btn);
        sendLogsBtn.setOnClickListener(new Button.OnClickListener() 
        {
			public void onClick(View arg0) 
			{
				Intent i = new Intent(AboutActivity.this, SendLogsActivity.class);
				// FLAG_ACTIVITY_NO_HISTORY keeps the log screen out of the back stack once the
				// user leaves it.
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(i);
			}
        });
    }
}
