/*
 * Shows the account screen and, when its button is tapped, opens the account top-up page in the
 * browser. The URL uses AccountManager's base URL as host and carries the SIP id and an MD5 digest
 * of the SIP password as query parameters. The activity finishes once the browser intent is sent.
 */
package com.ixronia.andrd.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.data.UserLogging;
import com.ixronia.common.Utils;

public class MyAccountActivity extends Activity {

	private View.OnClickListener btnListener = new View.OnClickListener() {		
		@Override
		public void onClick(View widget) {
            // Only goto_account_btn is handled; clicks from any other view are ignored.
            switch (widget.getId()) {
	            case R.id.goto_account_btn:
	            	openMyAccountBrowser();
	            	break;
            }			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_myaccount);
		
		UserLogging.userEvent("My Account did load");
		
        Button gotoAccBtn = (Button)findViewById(R.id.goto_account_btn);		
        // The listener is attached only when the layout holds the button; without it the screen
        // has no way to open the page.
        if (gotoAccBtn != null) {
            gotoAccBtn.setOnClickListener(btnListener);                	
        }
	}
	
	private void openMyAccountBrowser() {
        AccountManager.getInstance();
		String accountName = AccountManager.getBaseUrl();
        String initUrl = "https://" + accountName + "/topup?username=" + AccountManager.getInstance().getSipId() + "&password=" + Utils.MD5(AccountManager.getInstance().getSipPassword());

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(initUrl));
		startActivity(intent);
		
		// Finishing after the hand-off means back from the browser does not land on this screen.
		finish();
	}
}
