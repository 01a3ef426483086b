/*
 * Callback for when a queued DTMF digit sequence has finished sending.
 */
package com.ixronia.audio;

public interface FrameHandlerListener {
	public void dtmfEventCompleted();
}
