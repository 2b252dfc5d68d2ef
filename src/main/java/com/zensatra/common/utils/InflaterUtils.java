package com.zensatra.common.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package, so the SDK code needs no R of its own.
 */
public class InflaterUtils {

    /**
     * @param type the resource type: "id", "layout", "string", "drawable", "style", ...
     * @return the id, or 0 when there is no such resource
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getDrawable(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }
}
