package com.gartevik.ve;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.BackendServer;

/**
 * Runs a test against the backend stand-in: starts it once per JVM on a free loopback port, unless
 * ve.http.host already names a running one, and sets ve.http.host before the app starts. The
 * backend and this runner are shared with the Robolectric sandbox, so tests reach the same server.
 */
public class AppRunner extends RobolectricTestRunner {

	/** The backend started here, or null when ve.http.host named a running one. */
	public static BackendServer backend;

	static {
		if (System.getProperty("ve.http.host") == null) {
			try {
				backend = BackendServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("ve.http.host", backend.url());
		}
	}

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend")
				.doNotAcquireClass(AppRunner.class.getName())
				.build();
	}
}
