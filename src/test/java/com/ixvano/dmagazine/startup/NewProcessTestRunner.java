package com.ixvano.dmagazine.startup;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Runs each test in a new Robolectric sandbox, as in a new process: start-up is what a new process
 * does, and the app keeps its state in static singletons (device id, service types, sessions,
 * start-up flags) that a reused sandbox would carry from one test into the next. Robolectric 4.18
 * keeps its sandboxes in SandboxManager's map; this runner empties that map before each test asks
 * for its sandbox.
 */
public class NewProcessTestRunner extends RobolectricTestRunner {

    public NewProcessTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected AndroidSandbox getSandbox(FrameworkMethod method) {
        try {
            Field managerField = RobolectricTestRunner.class.getDeclaredField("sandboxManager");
            managerField.setAccessible(true);
            Object manager = managerField.get(this);
            Field mapField = manager.getClass().getDeclaredField("sandboxesByKey");
            mapField.setAccessible(true);
            synchronized (manager) {
                ((Map<?, ?>) mapField.get(manager)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's sandbox cache is not where this runner expects it", e);
        }
        return super.getSandbox(method);
    }
}
