// Stand-in for the React Native community package (SVG) that MainApplication.getPackages()
// names com.horcrux.svg.SvgPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.horcrux.svg;

import com.facebook.react.ReactPackage;

public class SvgPackage implements ReactPackage {
}
