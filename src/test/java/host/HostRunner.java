/*
 * Runs tests in a Robolectric sandbox where calls to System.exit from the demo's instrumented code
 * are routed to ExitInterceptor.exit. That method only stores the status in Host.EXIT_PROPERTY and
 * returns, so the app's code goes on after the call. Tests then read the status through
 * Host.exitStatus().
 */
package host;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * RobolectricTestRunner whose sandbox catches the app's System.exit: the process would end, so the
 * host records the status (Host.exitStatus()) instead of ending the JVM that runs the tests or the
 * start command. Use it for tests that reach an exit (CmgeSdkDemo's single-game quit).
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Robolectric rewrites calls only in the classes it instruments: the demo screen's, which exit. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the default configuration, so Robolectric's usual instrumentation stays and
        // the demo's entry is only added.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.peldevik.overseas.sdk.CmgeSdkDemo").build();
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        Collection<Interceptor> all = new ArrayList<>(super.findInterceptors());
        // Appended after the default interceptors, so Robolectric's own interceptors stay in
        // effect.
        all.add(new ExitInterceptor());
        return all;
    }

    /** The status crosses from the runner's class loader to the sandbox's as a system property. */
    public static class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            // The MethodRef selects calls to System.exit as the ones this interceptor takes.
            super(new MethodRef(System.class, "exit"));
        }

        /**
         * Stores the decimal text of the status, e.g. exit(1) stores "1", and a later exit
         * overwrites an earlier one.
         */
        public static void exit(int status) {
            System.setProperty(Host.EXIT_PROPERTY, "" + status);
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // params[0] is the boxed int passed to exit, and null is returned as the void result.
            return (theClass, value, params) -> {
                exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // The requested name and type are not looked at: every intercepted call site is bound
            // to exit(int), which has the same type as System.exit.
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", MethodType.methodType(void.class, int.class));
        }
    }
}
