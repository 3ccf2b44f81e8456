package android.deliveryboy.com;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, leaving the stand-in backend (package stubs.backend) to the JVM's own class
 * loader so that one server, with one state, serves every test class. With -Dapp.manifest=
 * tester/AndroidManifest.xml (made by build-android.sh) the app runs as the tester build.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Config buildGlobalConfig() {
        String manifest = System.getProperty("app.manifest");
        Config config = super.buildGlobalConfig();
        return manifest == null ? config : new Config.Builder(config).setManifest(manifest).build();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.backend")
                .build();
    }
}
