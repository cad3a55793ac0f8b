// Stand-in for the React Native community package (share) that MainApplication.getPackages()
// names cl.json.RNSharePackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package cl.json;

import com.facebook.react.ReactPackage;

public class RNSharePackage implements ReactPackage {
}
