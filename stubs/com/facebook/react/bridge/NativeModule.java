// Stand-in for React Native's native module interface (com.facebook.react.bridge.NativeModule):
// a module is known to JavaScript by getName().
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
