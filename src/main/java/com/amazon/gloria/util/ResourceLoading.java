package com.amazon.gloria.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that read raw resources as JSON. Every failure is logged and turned into null.
 */
public class ResourceLoading {
    private static final String TAG = "Gloria";
    private ResourceLoading() {}

    /**
     * Load a named resource file into a JSON object
     * @param context application context
     * @param name name of resource (without extension)
     * @return resource as JSONObject or null
     */
    @Nullable
    public static JSONObject loadJSONResourceByName(Context context, String name) {
        JSONObject jo = null;
        // getIdentifier returns 0 for an unknown name. Loading id 0 then throws NotFoundException,
        // which the catch below turns into null.
        int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        try {
            jo = loadInternal(context, resId);
        } catch (Exception ex) {
            Log.w(TAG, String.format("loadJSONResourceByName error %s name='%s': %s",
                    ex.getClass().getSimpleName(), name, ex.getMessage()));
        }
        return jo;
    }

    /**
     * Load a resource file into a JSON object
     * @param context application context
     * @param resId resource id
     * @return resource as JSONObject or null
     */
    @Nullable
    public static JSONObject loadJSONResourceById(Context context, int resId) {
        JSONObject jo = null;
        try {
            jo = loadInternal(context, resId);
        } catch (Exception ex) {
            Log.w(TAG, String.format("loadJSONResourceById error %s id=%d: %s",
                    ex.getClass().getSimpleName(), resId,  ex.getMessage()));
        }
        return jo;
    }

    @Nullable
    private static JSONObject loadInternal(
            Context context, int resId) throws IOException, JSONException, Resources.NotFoundException {
        JSONObject jo = null;
        // Both streams close on every path, including when parsing throws.
        try (InputStream inputStream = context.getResources().openRawResource(resId)) {
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                byte[] buf = new byte[1024];
                int i;
                // Copies in 1024-byte chunks until read reports end of stream with -1.
                while ((i = inputStream.read(buf)) != -1) {
                    byteArrayOutputStream.write(buf, 0, i);
                }

                // Bytes decode with the platform default charset. Malformed JSON, or JSON that is
                // not an object, throws JSONException.
                jo = new JSONObject(byteArrayOutputStream.toString());
            }
        }
        return jo;
    }
}
