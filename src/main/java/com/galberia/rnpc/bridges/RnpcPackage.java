package com.galberia.rnpc.bridges;

import com.facebook.react.ReactPackage;

/** React package of the rnpc bridges; none of its bridge modules is part of this code, so it supplies none. */
public class RnpcPackage implements ReactPackage {
}
