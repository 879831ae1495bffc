package com.velmerio.guider;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the stand-in backend (package stubserver) left to the JVM's own class loader: it runs in
 * the same process as a plain Java server, outside the Android sandbox.
 */
public class GuiderTestRunner extends RobolectricTestRunner {

    public GuiderTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Leaving package stubserver unacquired loads its classes outside Robolectric's
        // instrumenting loader, so the server runs as plain JVM code beside the app.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .build();
    }
}
