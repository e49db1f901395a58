/*
 * Looks up resource ids by name in another package on every call, with no caching.
 */
package com.amazon.gloria.resources;

import android.content.Context;

/**
 * The resources of an installed package, looked up by "type/name", such as "raw/gloria_manifest".
 */
public class ExternalResourceOptMap {
    private final Context mContext;
    private final String mPackageName;

    public ExternalResourceOptMap(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    /**
     * @return the package's resource id for name, or null when it has none
     */
    public Integer opt(String name) {
        // A null type makes getIdentifier take the type from the "type/" part of name; it returns
        // 0 when nothing matches, which becomes null.
        int id = mContext.getResources().getIdentifier(name, null, mPackageName);
        return id == 0 ? null : id;
    }
}
