package com.cmcm.utils;

import android.content.Context;

/** Looks a resource up by its name, for code that ships without an R class. */
public class ResourceUtils {
    public static int getResourceId(Context context, String name, String type, String packageName) {
        return context.getResources().getIdentifier(name, type, packageName);
    }
}
