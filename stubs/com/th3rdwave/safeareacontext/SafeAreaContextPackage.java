// Stand-in for the React Native community package (safe area context) that MainApplication.getPackages()
// names com.th3rdwave.safeareacontext.SafeAreaContextPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.th3rdwave.safeareacontext;

import com.facebook.react.ReactPackage;

public class SafeAreaContextPackage implements ReactPackage {
}
