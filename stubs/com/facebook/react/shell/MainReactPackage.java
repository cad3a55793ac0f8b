// Stand-in for React Native's main package (com.facebook.react.shell.MainReactPackage). Its core
// modules serve a JavaScript runtime that does not run here, so it supplies no modules.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}
