package com.rentato.util;

import android.content.Context;

/**
 * Looks the app's resources up by name, so code can use them without the generated R class.
 * MainApplication hands in the context before any activity starts.
 */
public class Ids {
    private static Context context;

    public static void init(Context context) {
        Ids.context = context;
    }

    /**
     * Gives 0 when no resource has this name and type; init must have run first, or context is
     * null.
     */
    public static int getResourceId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getResourceString(String name) {
        // An unknown name gives id 0, and getString throws for it.
        return context.getString(getResourceId(name, "string"));
    }
}
