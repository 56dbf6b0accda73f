/*
 * Finds resource ids by name and type in the context's own package, for views, layouts,
 * dimensions, drawables and colors.
 */
package com.caltanix.sdk.utils;

import android.content.Context;

/** Resources of the app's package looked up by name; 0 when there is none. */
public class ResourceUtils {

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getDimenId(Context context, String name) {
        return get(context, name, "dimen");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return get(context, name, "color");
    }

    /**
     * Each call does a lookup by name. The 0 that getIdentifier returns for an unknown name is
     * passed on unchanged, so callers must check for it before using the id.
     */
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
