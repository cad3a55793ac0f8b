// Stand-in for React Native's view manager (com.facebook.react.uimanager.ViewManager). No
// JavaScript view tree runs here and no package supplies one.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
