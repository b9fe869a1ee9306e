package com.garlevel.phone;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Runs each test method inside a freshly started MIDlet: the test class is
 * loaded by the MIDlet's class loader, as the suite's own code is, so that
 * it reaches the game's classes and resources the way the game does.
 */
public class OnPhone extends BlockJUnit4ClassRunner {

    /** The MIDlet each test method of the class starts in. */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Midlet {
        String value();
    }

    public OnPhone(Class klass) throws InitializationError {
        super(klass);
    }

    /**
     * The instance JUnit created is left unused; the method runs on an instance made by the
     * MIDlet's class loader.
     */
    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                // The test class must carry @Midlet; without it this throws NullPointerException.
                Midlet midlet = (Midlet) getTestClass().getJavaClass().getAnnotation(Midlet.class);
                // Every annotated method starts a new MIDlet on empty record stores.
                Phone.start(midlet.value());
                Phone.runInside(getTestClass().getName(), method.getName());
            }
        };
    }
}
