package bt.xh.com.pritevo;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import appserver.AppServer;

/**
 * Robolectric as the app's host, with the server stand-in (stubs/appserver) running on a free
 * loopback port and the app's server setting pointed at it before any app class loads. The
 * stand-in and this runner are loaded outside the sandbox, so tests and the app see one server.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public static final AppServer SERVER;
    /** The download engine stand-in's "swarm": torrents with their content. */
    public static final File SWARM;

    static {
        try {
            // Port 0 lets the system pick a free port, so parallel runs do not collide.
            SERVER = AppServer.start(0);
            // This runs when the runner class loads, before any app class in the sandbox reads the
            // property.
            System.setProperty("pritevo.server", SERVER.baseUrl());
            SWARM = Files.createTempDirectory("swarm").toFile();
            System.setProperty("xl.swarm.dir", SWARM.getAbsolutePath());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * The app keeps its prefs, database, event bus and some flags in statics: each test starts them
     * empty, and with a machine code of its own (TestSupport.clearAppState, afterAppStart).
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        // Loaded through the sandbox loader, so that clearing acts on the app statics the test
        // sees, not on the runner's own copies.
        Class<?> support = sandbox.getRobolectricClassLoader().loadClass(TestSupport.class.getName());
        // Clearing has to come before super.beforeTest creates the application, and afterAppStart
        // has to come after it.
        support.getMethod("clearAppState").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        support.getMethod("afterAppStart").invoke(null);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Kept out of the sandbox so both sides share one AppServer class and one SERVER instance.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("appserver")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }
}
