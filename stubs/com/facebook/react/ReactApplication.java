// Stand-in for React Native's application interface (com.facebook.react.ReactApplication): the
// Application that owns the React Native host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
