package com.ixronia.andrd.im.ui;

import android.app.Activity;

/**
 * The IM buddies with their presence and the current chats.
 */
public class RosterActivity extends Activity {
}
