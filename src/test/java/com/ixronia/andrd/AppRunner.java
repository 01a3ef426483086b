package com.ixronia.andrd;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric loads javax.sip from the JVM's class loader, and JAIN-SIP's factory loads the
 * gov.nist implementation there too; on a phone the app shares that one loader. This runner
 * leaves gov.nist to the same loader, so the app's casts to its classes hold. Every test of the
 * app runs with it, so they share one sandbox.
 */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("gov.nist").build();
	}
}
