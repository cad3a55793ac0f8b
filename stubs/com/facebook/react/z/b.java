// Stand-in for React Native's main package, under the short name the app's files call
// (com.facebook.react.z.b). Its core modules serve a JavaScript runtime that does not run here,
// so it supplies no modules.
package com.facebook.react.z;

import com.facebook.react.ReactPackage;

public class b implements ReactPackage {
}
