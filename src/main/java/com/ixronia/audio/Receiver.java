package com.ixronia.audio;

/**
 * Receiving half of a call's audio. Implementations define startReceive's returned String.
 */
public interface Receiver {

	public abstract String startReceive();

	// Stops Audio recording and reproduction
	public abstract void stopReceive();
}
