package com.ixronia.andrd.reporting;

import java.io.InputStream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixronia.andrd.R;

/**
 * Hands the app's log, as logcat holds it, to an e-mail app of the user's choice.
 */
public class SendLogsActivity extends Activity {

	private static final String TAG = "SendLogsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_logs);

		findViewById(R.id.send_logs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.send_logs));
				email.putExtra(Intent.EXTRA_TEXT, readLog());
				startActivity(Intent.createChooser(email, getString(R.string.send_email)));
				finish();
			}
		});
	}

	/** The log lines logcat keeps for this app; what could be read when logcat fails. */
	private String readLog() {
		StringBuilder log = new StringBuilder();
		try {
			Process logcat = new ProcessBuilder("logcat", "-d", "-v", "time").redirectErrorStream(true).start();
			InputStream in = logcat.getInputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				log.append(new String(buffer, 0, read, "UTF-8"));
			}
		} catch (Exception e) {
			Log.w(TAG, "Could not read the log", e);
			log.append(e.toString());
		}
		return log.toString();
	}
}
