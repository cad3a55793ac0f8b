package sdk.react.bridge;

import com.facebook.react.ReactPackage;

/** React package of the base library's bridges; none of its bridge modules is part of this code, so it supplies none. */
public class BridgePackage implements ReactPackage {
}
