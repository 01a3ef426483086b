package com.ixronia.andrd.reporting;

import android.app.Activity;

/**
 * Sends the app's logs by e-mail.
 */
public class SendLogsActivity extends Activity {
}
