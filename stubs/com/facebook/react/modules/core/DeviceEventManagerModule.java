// Stand-in for React Native's device event module (com.facebook.react.modules.core.DeviceEventManagerModule).
// Its RCTDeviceEventEmitter is the JavaScript side of native events: with no JavaScript running,
// it keeps each event emitted, in order, as (name, data); getEmitted() reads them.
package com.facebook.react.modules.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceEventManagerModule {

    public static class RCTDeviceEventEmitter {
        private final List<Map.Entry<String, Object>> emitted = new ArrayList<>();

        public synchronized void emit(String eventName, Object data) {
            emitted.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
        }

        public synchronized List<Map.Entry<String, Object>> getEmitted() {
            return new ArrayList<>(emitted);
        }
    }
}
