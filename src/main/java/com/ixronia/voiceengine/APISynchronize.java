/*
 * Supplies one process-wide lock object, created on first request under a synchronized getter,
 * which call actions and session start and stop both synchronize on.
 */
package com.ixronia.voiceengine;

public class APISynchronize {
	
	private static APISynchronize instance = null;
	
	private Object lock = null;
	
	public static synchronized APISynchronize getInstance(){
		
		if(instance==null)
			instance = new APISynchronize();
		
		return instance;
	}
	
	public Object getLock(){
		return lock;
	}
	
	private APISynchronize(){
		lock = new Object();
	}

}
