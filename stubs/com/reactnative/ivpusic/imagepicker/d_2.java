// Stand-in for the React Native community package (image picker) that MainApplication.getPackages()
// names com.reactnative.ivpusic.imagepicker.d_2. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.reactnative.ivpusic.imagepicker;

import com.facebook.react.ReactPackage;

public class d_2 implements ReactPackage {
}
