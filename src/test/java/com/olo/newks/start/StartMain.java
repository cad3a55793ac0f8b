package com.olo.newks.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (README): runs {@link AppStart} in Robolectric and ends the JVM, since Robolectric
 * leaves a non-daemon main-looper thread that exec:java would wait for forever.
 */
public final class StartMain {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILURE: " + failure);
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
