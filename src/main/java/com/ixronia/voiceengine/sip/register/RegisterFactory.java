package com.ixronia.voiceengine.sip.register;

public class RegisterFactory {

	/**
	 * return the Register engine
	 */
	public static RegisterEngine getRegisterEngine() {
		// Always returns the one shared engine, created on the first call.
		return RegisterEngineImpl.getInstance();
	}

}
