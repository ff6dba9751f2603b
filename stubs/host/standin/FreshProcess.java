package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runs all tests of a class in one class loader, so the app's static state (its
 * singletons, bound to the previous test's application) would carry over from test to test. This
 * runner gives each test a class loader of its own, as each run of the app has a process of its
 * own.
 */
public class FreshProcess extends RobolectricTestRunner {
    public FreshProcess(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("fresh.process." + method.getName()).build();
    }
}
