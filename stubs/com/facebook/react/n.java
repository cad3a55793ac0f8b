// Stand-in for React Native's application interface, under the short name the app's files call
// (com.facebook.react.n): the Application that owns the React Native host.
package com.facebook.react;

public interface n {
    ReactNativeHost getReactNativeHost();
}
