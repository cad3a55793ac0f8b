// Stand-in for the React Native community package (image picker) that MainApplication.getPackages()
// names com.reactnative.ivpusic.imagepicker.PickerPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.reactnative.ivpusic.imagepicker;

import com.facebook.react.ReactPackage;

public class PickerPackage implements ReactPackage {
}
