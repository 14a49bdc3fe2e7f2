/*
 * Lazy singleton that keeps the Context handed to the first getInstance call; later calls return
 * that instance and ignore their own Context.
 */
package com.nornezo.sdk.utils;

import android.content.Context;

public class ImeiUtil {
    Context context = null;
    private static ImeiUtil instance = null;
    
    public ImeiUtil(Context context) {
        this.context = context;
    }
    
    public static synchronized ImeiUtil getInstance(Context context) {
        if(instance == null) {
            instance = new ImeiUtil(context);
        }
        return instance;
    }
}
