/*
 * Wraps one SharedPreferences file, sdk_cache, opened on the first getInstance from
 * b.I().getContext(). put gathers changes in a single pending Editor, while getString reads only
 * committed values. A put therefore stays invisible until save commits it synchronously and drops
 * the editor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.gamecenter.sdk.b;

/**
 * The SDK's small text store (account name, registration data, system account token). put keeps
 * a value until save writes it.
 */
public final class PersistentCache {
    private static PersistentCache instance;
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private PersistentCache(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized PersistentCache getInstance() {
        if (instance == null) {
            instance = new PersistentCache(b.I().getContext().getSharedPreferences("sdk_cache", Context.MODE_PRIVATE));
        }
        return instance;
    }

    public synchronized void put(String key, String value) {
        // One editor collects every put between two saves.
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putString(key, value);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public synchronized void save() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}
