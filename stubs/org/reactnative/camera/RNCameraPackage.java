// Stand-in for the React Native community package (camera) that MainApplication.getPackages()
// names org.reactnative.camera.RNCameraPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package org.reactnative.camera;

import com.facebook.react.ReactPackage;

public class RNCameraPackage implements ReactPackage {
}
