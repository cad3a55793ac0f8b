// Stand-in for React Native's array from JavaScript (com.facebook.react.bridge.ReadableArray);
// its string form is its JSON.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    ArrayList<Object> toArrayList();
}
