package android.deliveryboy.com;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;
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

    /**
     * Robolectric takes the app's package from the resources apk, and never asks for the global
     * config: with -Dapp.manifest or @Config(manifest = "tester/AndroidManifest.xml") the tester
     * build's manifest and apk (beside it) are used.
     */
    @Override
    protected ManifestFactory getManifestFactory(Config config) {
        String manifest = System.getProperty("app.manifest", config.manifest());
        ManifestFactory factory = super.getManifestFactory(config);
        return !manifest.startsWith("tester/") ? factory : c -> {
            ManifestIdentifier id = factory.identify(new Config.Builder(c).setManifest(manifest).build());
            return new ManifestIdentifier(id.getPackageName(), id.getManifestFile(), id.getResDir(),
                    id.getAssetDir(), id.getLibraries(), id.getManifestFile().resolveSibling("resources.ap_"));
        };
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.backend")
                .build();
    }
}
