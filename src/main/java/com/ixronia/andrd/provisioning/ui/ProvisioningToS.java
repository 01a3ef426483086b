package com.ixronia.andrd.provisioning.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;

/*
* This class shows the terms of service page during IxroniaApp provisioning.
*/
public class ProvisioningToS extends Activity {
	
	private static final String TAG = "ProvisioningToS";
	
	/**
	 * Set in onCreate and never cleared here, so getInstance returns null only before the first
	 * instance is created.
	 */
	private static ProvisioningToS self;
    public static ProvisioningToS getInstance() { return self; }
	
    /**
     * Created on every onResume, and dismissed both when a page finishes and in onPause; onPause
     * relies on onResume having created it.
     */
    public ProgressDialog   pd;
  
    // provisioning webview client page manager
    private WebViewClient mWebViewClient = new WebViewClient() {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		Log.i(TAG, "webview URL loaded with at: " + url);
    		// Returning false lets the WebView load every URL itself instead of handing it to
    		// another app.
    		return false;
    	}
    	
    	// The user accepts when the page navigates to the tos-accept: scheme, matched
    	// case-insensitively; any other URL simply loads.
    	@Override
    	public void 	onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view , url, favicon);
    		Log.i(TAG, "webview URL started with at: " + url);
    		
    		// a special hidden form button action tags the HTML form data so we can detect
    		// it here and perform a click of the user *accepted* the ToS
    		if (url.equalsIgnoreCase("tos-accept:")) {
    			// user accepted ToS so continue
    			acceptedToS();
    		}
    	}
    	
    	@Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		super.onReceivedError(view, errorCode, description, failingUrl);
    		// This replaces the whole layout, so the webview and decline button are gone until the
    		// next onResume restores them.
    		setContentView(R.layout.provisioning_connection_error);
    	}
    	
    	@Override
    	public void onLoadResource(WebView view, String url) {
    		super.onLoadResource(view, url);
    	}
    	
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		// Runs for every finished page, including the tos-accept navigation.
    		pd.dismiss();
    	}
    };
    
    // activity button listener, just used for the decline button
    private View.OnClickListener btnListener = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			switch (v.getId()) {
    				case R.id.decline_btn:
    					declinedToS();
    					break;
    			}
    		}
    };
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       self = this;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The layout and listeners are rebuilt on every resume, so coming back here reloads the
    	// ToS and clears any error screen.
    	setContentView(R.layout.provisioning_tos);
	    setupUIListners();
	    pd=ProgressDialog.show(this,null,"Loading...",true);
	    
	    getToS();
    }
    
	private void getToS() {
        WebView webview = (WebView) findViewById(R.id.webview);
        if (webview != null) {
        	webview.setWebViewClient(mWebViewClient);
        	webview.getSettings().setJavaScriptEnabled(true);
        	
        	webview.loadUrl("https://" + AccountManager.getInstance().getBaseUrl() + "/about_us/legalContent.html");
        }
    }
    
    @Override
    public void onPause() {
    	super.onPause();
  	  	pd.dismiss();
    }
    
    protected void acceptedToS() {
    	// context is this current activity so use the Application context to start the new one
    	Intent intent = new Intent(getApplicationContext(), ProvisioningCreate.class); 
	    	
	    // With NO_HISTORY the create screen leaves the back stack once it is left, and finish
	    // removes this screen too.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    
	    startActivity(intent);
	    finish();
    }
    
    protected void declinedToS() {
    	finish();
    }
    
    private void setupUIListners() {
    	// setup button listeners
    	Button actionBtn;
    	actionBtn = (Button) findViewById(R.id.decline_btn);
     	if (actionBtn != null) actionBtn.setOnClickListener(btnListener);
    }
}
