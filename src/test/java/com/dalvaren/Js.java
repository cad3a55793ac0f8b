/*
 * Plays JavaScript's side of the bridge in tests. call finds a @ReactMethod by name through
 * reflection and invokes it. Result records the first resolve or reject so a test can wait for it.
 * Result.await relies on idleUntil, which keeps draining the main looper, because work that
 * modules post there runs only as the test idles it.
 */
package com.dalvaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** JavaScript's side of the bridge in tests: calls a module's @ReactMethod and awaits promises. */
final class Js {

    /**
     * Takes the first declared method that has the name and the annotation. Overloads are not told
     * apart, only the module's own class is searched, and args must match that method's
     * parameters, or invoke throws IllegalArgumentException.
     */
    static void call(Object module, String name, Object... args) throws Exception {
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                method.setAccessible(true);
                method.invoke(module, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Runs the main looper until the condition holds (at most 10 s); await() does so for a promise. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idle plus a 10 ms sleep. On timeout the method returns without
        // throwing, and the caller's assertion reports the failure.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static final class Result implements Promise {
        /**
         * volatile because the promise may be settled on a worker thread while the test thread
         * polls these fields.
         */
        volatile boolean settled;
        volatile Object value;
        volatile String error;

        @Override public void resolve(Object v) { settle(v, null); }
        @Override public void reject(Throwable t) { settle(null, t.getMessage()); }
        /**
         * For code-based rejects, error keeps the code and drops the message, so tests compare
         * against codes; for a Throwable it keeps the message.
         */
        @Override public void reject(String code, String message) { settle(null, code); }
        @Override public void reject(String code, String message, Throwable t) { settle(null, code); }

        /**
         * Only the first settle counts; later resolves or rejects are ignored.
         */
        private synchronized void settle(Object v, String e) {
            if (!settled) { settled = true; value = v; error = e; }
        }

        Result await() throws InterruptedException {
            idleUntil(() -> settled);
            return this;
        }
    }
}
