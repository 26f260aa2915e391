/*
 * Wraps one private SharedPreferences file, "SensilConfig", behind a process-wide singleton with
 * typed save and load pairs. setConfig must be called with the Application before any other
 * method, because every method goes through the config field, which starts null. Each save or
 * remove opens an editor, applies one change and commits synchronously in a finally block,
 * swallowing any exception, so callers get no sign of failure. Loads return the caller's default
 * when the key is absent, or false, zero or null in the one-argument forms.
 */
package jp.elbeza.sensilglobal.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferencesへの保存と読み込み
 */
public class ResourcesUtil {

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final ResourcesUtil instance = new ResourcesUtil();

    public static ResourcesUtil getInstance() {
        return instance;
    }

    private ResourcesUtil() {

    }

    /**
     * Null until setConfig runs; any call before that throws NullPointerException through
     * getConfig().
     */
    private SharedPreferences config;

    public void setConfig(Application application) {
        // MODE_PRIVATE keeps the file readable only by this app; calling setConfig again only
        // replaces the reference.
        config = application.getApplicationContext().getSharedPreferences("SensilConfig", Context.MODE_PRIVATE);
    }

    private SharedPreferences getConfig() {
        return config;
    }

    /*
    * Booleanの保存
    */
    public void saveBoolPreference(String key, boolean flag) {
        SharedPreferences.Editor editor = getConfig().edit();
        try {
            editor.putBoolean(key, flag);
        } catch (Exception e) {
            // 何もしない
        } finally {
            try {
                // commit writes on the calling thread and returns a success flag that is ignored
                // here; being in finally, it runs even if the put throws.
                editor.commit();
            } catch (Exception e) {
                // 何もしない
            }
        }
    }

    /*
     * Bool型の読み込み
     */
    public boolean loadBoolPreference(String key) {
        return loadBoolPreference(key, false);
    }

    public boolean loadBoolPreference(String key, boolean defValue) {
        // Throws ClassCastException if the key holds a value of another type.
        return getConfig().getBoolean(key, defValue);
    }

    /*
    * Intの保存
    */
    public void saveIntPreference(String key, int value) {
        SharedPreferences.Editor editor = getConfig().edit();
        try {
            editor.putInt(key, value);
        } catch (Exception e) {
            // 何もしない
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
                // 何もしない
            }
        }
    }

    /*
    * int型の読み込み
    */
    public int loadIntPreference(String key) {
        return loadIntPreference(key, 0);
    }

    public int loadIntPreference(String key, int defValue) {
        return getConfig().getInt(key, defValue);
    }

    /*
    * Longの保存
    */
    public void saveLongPreference(String key, Long value) {
        SharedPreferences.Editor editor = getConfig().edit();
        try {
            // The Long is unboxed here; a null value throws inside the try, is swallowed, and the
            // commit then writes nothing new.
            editor.putLong(key, value);
        } catch (Exception e) {
            // 何もしない
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
                // 何もしない
            }
        }
    }

    /*
    * Long型の読み込み
    */
    public long loadLongPreference(String key) {
        // The int 0 widens to long, so this resolves to the two-argument overload below.
        return loadLongPreference(key, 0);
    }

    public long loadLongPreference(String key, long defValue) {
        return getConfig().getLong(key, defValue);
    }

    /*
    * floatの保存
    */
    public void saveFloatPreference(String key, float value) {
        SharedPreferences.Editor editor = getConfig().edit();
        try {
            editor.putFloat(key, value);
        } catch (Exception e) {
            // 何もしない
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
                // 何もしない
            }
        }
    }

    /*
    * float型の読み込み
    */
    public float loadFloatPreference(String key) {
        return loadFloatPreference(key, 0.0f);
    }

    public float loadFloatPreference(String key, float defValue) {
        return getConfig().getFloat(key, defValue);
    }

    /*
    * Stringの保存
    */
    public void saveStringPreference(String key, String value) {
        SharedPreferences.Editor editor = getConfig().edit();
        try {
            editor.putString(key, value);
        } catch (Exception e) {
            //何もしない
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
                //何もしない
            }
        }
    }

    /*
    * String型の読み込み
    */
    public String loadStringPreference(String key) {
        // An absent key yields null, so callers must handle it.
        return loadStringPreference(key, null);
    }

    public String loadStringPreference(String key, String defValue) {
        return getConfig().getString(key, defValue);
    }

    /*Key値の有無を判定*/
    public boolean isContainPreference(String key) {
        // True even when the stored value has a different type from the one a caller later loads.
        return getConfig().contains(key);
    }

    /*Key値情報削除*/
    public void removePreference(String key) {
        SharedPreferences.Editor editor = getConfig().edit();
        try {
            // Removing a key that does not exist changes nothing but still commits.
            editor.remove(key);
        } catch (Exception e) {
            //何もしない
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
                //何もしない
            }
        }
    }

    /**
     * Clears every key in this preferences file, not just those one caller wrote.
     */
    public void removePreferenceAll() {
        SharedPreferences.Editor editor = getConfig().edit();
        try {
            editor.clear();
        } catch (Exception e) {
            //何もしない
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
                //何もしない
            }
        }
    }
}
