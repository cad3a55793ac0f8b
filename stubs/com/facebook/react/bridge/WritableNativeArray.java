// Stand-in for React Native's native array (com.facebook.react.bridge.WritableNativeArray): holds
// the values JavaScript would pass (a test builds its input with the push methods). Its string
// form is its JSON.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WritableNativeArray implements ReadableArray {
    private final List<Object> values = new ArrayList<>();

    public void pushMap(ReadableMap value) {
        values.add(value);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(WritableNativeMap.toPlain(value));
        }
        return list;
    }

    @Override
    public String toString() {
        return new JSONArray(toArrayList()).toString();
    }
}
