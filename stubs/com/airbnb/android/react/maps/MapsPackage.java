// Stand-in for the React Native community package (maps) that MainApplication.getPackages()
// names com.airbnb.android.react.maps.MapsPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.airbnb.android.react.maps;

import com.facebook.react.ReactPackage;

public class MapsPackage implements ReactPackage {
}
