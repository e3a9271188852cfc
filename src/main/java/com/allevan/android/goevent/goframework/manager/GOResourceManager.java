/*
 * Resolves drawable names to resource ids in the app package and remembers each answer in a map,
 * so each name is looked up in Resources only once.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import java.util.HashMap;

public class GOResourceManager implements GOManager {

    private static GOResourceManager instance;
    private Context appContext;
    private HashMap<String, Integer> identifierCache;

    private GOResourceManager(Context context) {
        this.appContext = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        if (appContext == null ) {
            appContext = context;
        }
        identifierCache = new HashMap<String, Integer>();
    }

    public static GOResourceManager from(Context context) {

        if (instance == null) {
            instance = new GOResourceManager(context);
        }

        return instance;
    }

    @Override
    public void flush(Context context) {

    }

    public int getIdentifier(String imageName) {

        // Resources.getIdentifier returns 0 for an unknown name; that 0 is cached as well, so a
        // missing drawable is not looked up again.
        if (identifierCache.get(imageName) == null ) {
            int id = appContext.getResources().getIdentifier(imageName, "drawable", appContext.getPackageName());
            identifierCache.put(imageName, id);
            return id;
        } else {
            return identifierCache.get(imageName);
        }
    }

}
