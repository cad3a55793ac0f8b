// Stand-in for the React Native community package (picker; loaded with Class.forName) that MainApplication.getPackages()
// names com.beefe.picker.PickerViewPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.beefe.picker;

import com.facebook.react.ReactPackage;

public class PickerViewPackage implements ReactPackage {
}
