// Stand-in for React Native's map from JavaScript (com.facebook.react.bridge.ReadableMap). A
// getter for a key the map does not hold throws, as a missing key does across the bridge; the
// string form is "{ NativeMap: <json> }".
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    String getString(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    HashMap<String, Object> toHashMap();
}
