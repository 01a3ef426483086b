package com.ixronia.andrd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixronia.andrd.service.AppService;

/**
 * Closes the app: stopping AppService stops the VoIP, IM and notification services with it.
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stopService(new Intent(this, AppService.class));
		finish();
	}
}
