/*
 * Lazily created singleton over the private "wasu_player_key" preferences file, opened with the
 * application context. One Editor, created with the instance and public, serves every write, and
 * each put or remove commits at once, so edits made directly through mEditor are committed by the
 * next put or remove. Typed reads take their type from the default passed in.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornezo.wasuvideoplayer.MyApplication;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedPreferencesUtils {

    public static final String USERNAME_KEY = "USERNAME";
    public static final String USEREMAIL_KEY = "USEREMAIL";
    public static final String USERID_KEY = "USERID";

    public static final String VIP_STATUS_KEY = "VIP_STATUS";
    public static final String VIP_DAYS_KEY = "VIP_DAYS";
    public static final String VIP_ISGETVIP_KEY = "ISGETVIP";
    public static final String DOWNLOAD_PATH="DOWNLOAD_PATH";


    private static SharedPreferencesUtils mInstance=null;
    private SharedPreferences mSharedPreferences = null;
    public SharedPreferences.Editor mEditor = null;

    private SharedPreferencesUtils(){
        mSharedPreferences = MyApplication.context.getSharedPreferences("wasu_player_key", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public static synchronized SharedPreferencesUtils getInstance(){
        if(mInstance==null){
            mInstance = new SharedPreferencesUtils();
        }
        return mInstance;
    }

    public String get(String key) {
        if(mInstance!=null){
            // Absent keys return null. Only String values can be read here, since getString throws
            // ClassCastException for a key stored as another type.
            return mSharedPreferences.getString(key, null);
        }else{
            return "";
        }
    }

    /**
     * The default must be non-null because getClass is called on it. Its runtime type picks the
     * getter: get(VIP_DAYS_KEY, 0) uses getInt, and a type such as Double returns null.
     */
    public Object get(String key,Object object) {
        object.getClass().getSimpleName();
        if (object instanceof String) {
            return mSharedPreferences.getString(key, (String) object);
        } else if (object instanceof Integer) {
            return mSharedPreferences.getInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            return mSharedPreferences.getBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            return mSharedPreferences.getFloat(key, (Float) object);
        } else if (object instanceof Long) {
            return mSharedPreferences.getLong(key, (Long) object);
        }
        return null;
    }

    public boolean remove(String key){
        boolean result = false;
        try {
            mEditor.remove(key);
            mEditor.commit();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean contains(String key){
        return mSharedPreferences.contains(key);
    }
    
    public boolean put(String key, Object object) {
        boolean result = false;
        // A null value returns false and commits nothing.
        if (object != null) {
            /**
             * SharedPreferences不支持存储JSONObject,JSONArray类型，转成字符串保存。
             */
            try {
                // JSONObject and JSONArray are stored as their toString text, so they read back as
                // Strings.
                if (object instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) object;
                    String value = jsonObject.toString();
                    result = true;
                    mEditor.putString(key, value);
                } else if (object instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) object;
                    String value = jsonArray.toString();
                    result = true;
                    mEditor.putString(key, value);
                } else if (object instanceof String) {
                    String value = (String) object;
                    result = true;
                    mEditor.putString(key, value);
                } else if (object instanceof Long) {
                    result = true;
                    mEditor.putLong(key, (Long) object);
                } else if (object instanceof Integer) {
                    result = true;
                    mEditor.putInt(key, (Integer) object);
                } else if (object instanceof Boolean) {
                    result = true;
                    mEditor.putBoolean(key, (Boolean) object);
                } else if (object instanceof Float) {
                    result = true;
                    mEditor.putFloat(key, (Float) object);
                } else {
                    // Unsupported types return false before the commit, so pending editor changes
                    // are not written here.
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The commit's own return value is ignored, so result reports only that the type was
            // recognised.
            mEditor.commit();
        }
        return result;
    }

    /**
     * Overload resolution picks this method only when the argument is statically typed HashMap;
     * one typed as Object goes to put(String, Object), which returns false. The map is saved as
     * JSON text readable with get(key).
     */
    public boolean put(String key, HashMap<String,Object> map) {
        boolean result = false;
        JSONObject jsonObject = new JSONObject(map);
        String value = jsonObject.toString();
        result = true;
        mEditor.putString(key, value);
        mEditor.commit();
        return result;

    }
}
