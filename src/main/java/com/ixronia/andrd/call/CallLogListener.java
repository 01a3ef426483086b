package com.ixronia.andrd.call;

/**
 * Allow listeners to get information on call log opened
 * 
 * 
 */
public interface CallLogListener {

    /**
     * Called when an Android call log is opened
     */
    public void onCallLogOpened();
}
