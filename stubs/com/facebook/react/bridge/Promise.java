// Stand-in for React Native's promise (com.facebook.react.bridge.Promise): how a native module
// settles a JavaScript promise. Tests implement it.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);

    void reject(String code, String message);

    void reject(String code, String message, Throwable throwable);
}
