/*
 * Picks the StreamHandler implementation for the running device when a wrapper is constructed. The
 * push implementation is used when the platform SDK level is 5 or lower, unless the device model
 * is one of six listed names. Every other device gets the standard implementation. The same
 * FrameHandler is passed to whichever implementation is created.
 */
package com.ixronia.audio.android.streaming;

import android.os.Build;

import com.ixronia.audio.FrameHandler;
import com.ixronia.audio.StreamHandler;

public class StreamHandlerFactory {

	/* X10 models that always use the standard implementation instead of the push one */	
	private static String x10_model1 = "X10i";
	private static String x10_model2 = "X10a";
	private static String x10_model3 = "U10i";
	private static String x10_model4 = "U10a";
	private static String x10_model5 = "E10i";
	private static String x10_model6 = "E10a";
	
	static StreamHandler createStreamHandler(FrameHandler frameHandler) {
		
		StreamHandler streamHandler = null;
		
		String identity = Build.DEVICE + " " + Build.BRAND + " " + Build.MODEL;
		identity.toLowerCase();
			
		// Build.VERSION.SDK is a string, so it is parsed. Example: SDK "4" with a model other than
		// the six listed selects push, while SDK "4" with model "X10i" selects standard.
		if ( Integer.parseInt(Build.VERSION.SDK) <= 5 && !specialCaseUseStandard() ) {
			// sdk level 5 or below
			streamHandler = new com.ixronia.audio.android.streaming.push.StreamHandlerImpl(frameHandler);
		}
		else {
			// sdk level above 5, or a special-cased model
			streamHandler = new com.ixronia.audio.android.streaming.standard.StreamHandlerImpl(frameHandler);
		}

		return streamHandler;
	}
	
	/**
	 * Compares Build.MODEL case-insensitively against the six model names and returns true on any
	 * match.
	 */
	private static boolean specialCaseUseStandard() {
		if ( Build.MODEL.equalsIgnoreCase(x10_model1) || 
			 Build.MODEL.equalsIgnoreCase(x10_model2) ||
			 Build.MODEL.equalsIgnoreCase(x10_model3) ||
			 Build.MODEL.equalsIgnoreCase(x10_model4) ||
			 Build.MODEL.equalsIgnoreCase(x10_model5) ||
			 Build.MODEL.equalsIgnoreCase(x10_model6) ) {
			
			return true;
		}
		
		return false;
		
	}
	
}
