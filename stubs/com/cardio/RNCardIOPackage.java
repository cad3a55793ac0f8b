// Stand-in for the React Native community package (card scanner; loaded with Class.forName) that MainApplication.getPackages()
// names com.cardio.RNCardIOPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.cardio;

import com.facebook.react.ReactPackage;

public class RNCardIOPackage implements ReactPackage {
}
