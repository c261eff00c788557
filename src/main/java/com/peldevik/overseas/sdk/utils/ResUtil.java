/*
 * Turns a resource name into its id at runtime by calling getIdentifier with a fixed resource type
 * and the context's own package name. For example, getId(ctx, "cmge_reg_submit_bt") asks for the
 * id resource of that name. The resource must therefore be packaged under the package of the
 * context passed in.
 */
package com.peldevik.overseas.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name in the host package; 0 when the name is unknown.
 */
public class ResUtil {

    private static int get(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getLayoutId(Context ctx, String name) {
        return get(ctx, name, "layout");
    }

    public static int getId(Context ctx, String name) {
        return get(ctx, name, "id");
    }

    public static int getStringId(Context ctx, String name) {
        return get(ctx, name, "string");
    }

    public static int getDrawableId(Context ctx, String name) {
        return get(ctx, name, "drawable");
    }

    public static int getAnimId(Context ctx, String name) {
        return get(ctx, name, "anim");
    }

    public static int getStyleId(Context ctx, String name) {
        return get(ctx, name, "style");
    }

    public static int getColorId(Context ctx, String name) {
        return get(ctx, name, "color");
    }
}
