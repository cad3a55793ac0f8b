// Stand-in for the React Native community package (prompt dialog; loaded with Class.forName) that MainApplication.getPackages()
// names im.shimo.react.prompt.RNPromptPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package im.shimo.react.prompt;

import com.facebook.react.ReactPackage;

public class RNPromptPackage implements ReactPackage {
}
