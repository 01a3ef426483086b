package com.ixronia.andrd.ui;

import android.app.Activity;

/**
 * Routes a number to a VoIP, TPA or GSM call.
 */
public class CallSetup extends Activity {
}
