// Stand-in for the React Native community package (permissions) that MainApplication.getPackages()
// names com.zoontek.rnpermissions.RNPermissionsPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.zoontek.rnpermissions;

import com.facebook.react.ReactPackage;

public class RNPermissionsPackage implements ReactPackage {
}
