// Stand-in for the React Native community package (geolocation) that MainApplication.getPackages()
// names com.reactnativecommunity.geolocation.GeolocationPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.reactnativecommunity.geolocation;

import com.facebook.react.ReactPackage;

public class GeolocationPackage implements ReactPackage {
}
