// Stand-in for React Native's callback (com.facebook.react.bridge.Callback): a JavaScript
// function a native module calls back. Tests implement it.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
