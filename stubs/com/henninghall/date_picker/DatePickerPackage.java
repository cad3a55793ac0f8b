// Stand-in for the React Native community package (date picker) that MainApplication.getPackages()
// names com.henninghall.date_picker.DatePickerPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.henninghall.date_picker;

import com.facebook.react.ReactPackage;

public class DatePickerPackage implements ReactPackage {
}
