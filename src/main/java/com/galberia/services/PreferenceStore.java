/*
 * Stores string values in SharedPreferences behind a process-wide singleton. Each key is kept in
 * its own private preferences file named after that key.
 */
package com.galberia.services;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private static PreferenceStore instance;
    private Context context = null;

    private PreferenceStore(Context context) {
        this.prefs = null;
        this.editor = null;
        this.context = context;
    }

    /**
     * Only the first caller's context is kept. Contexts passed in later calls are ignored.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(context);
                }
            }
        }
        return instance;
    }

    public void putString(String key, String value) {
        prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and returns only after the write.
        editor.commit();
    }

    public void remove(String key) {
        prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public String getString(String key) {
        prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // Returns null when the key was never stored or has been removed.
        return prefs.getString(key, null);
    }
}
