package tv.bellalia;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import tv.bellalia.server.StandInServer;

/**
 * The host's runner for the tests and the start command: Robolectric, with org.apache.http left to the
 * app's class loader, so that the app's httpclient 4.5 is used and not android-all's older copy. It starts
 * the stand-in server (stubs/server) once, for the servers the code calls.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		StandInServer.startOnce();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
