/*
 * Installs the view prototypes and resource maps of another installed package into a ViewFactory.
 * install first requires the package's signature to match this app's, then registers an
 * ExternalResourceOptMap under the builder-given resource name. It then builds a PathClassLoader
 * over the package's APK, with this app's class loader as parent. Bindings come from two sources
 * in turn: those listed on the RemoteResource, then the "prototypes" array of the package's
 * gloria_manifest JSON resource, whose "resources" key may register a second map. Each binding
 * passes through addRemoteClass, which resolves names, loads and checks classes, and calls
 * ViewFactory.addProto.
 */
package com.amazon.gloria;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.amazon.gloria.proto.ProtoView;
import com.amazon.gloria.resources.ExternalResourceOptMap;
import com.amazon.gloria.util.ResourceLoading;

import dalvik.system.PathClassLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class to install Gloria resource packages
 */
public class RemoteLoader {
    private static final String TAG = "Gloria";

    /**
     * Host app context, used to open the remote package's context, compare signatures and supply
     * the parent class loader.
     */
    private final Context mContext;
    /**
     * Receives every resource map and prototype this loader registers, across all install calls.
     */
    private final ViewFactory mViewFactory;

    public RemoteLoader(final Context context, final ViewFactory viewFactory) {
        mContext = context;
        mViewFactory = viewFactory;
    }

    /**
     * Registers a package's resource maps and prototype classes. A missing package, or one not
     * signed as this app, is logged and skipped, not thrown.
     */
    public void install(final RemoteResource pkg) {
        try {
            final String packageName = pkg.getPackageName();
            // Throws NameNotFoundException for a package that isn't installed; the catch at the
            // end of install then logs it and registers nothing.
            final Context remoteContext = mContext.createPackageContext(packageName, 0);
            // The package's code runs in this process, so only a package signed as this app is
            // installed.
            if (mContext.getPackageManager().checkSignatures(mContext.getPackageName(), packageName)
                    != PackageManager.SIGNATURE_MATCH) {
                Log.w(TAG, String.format("Package '%s' is not signed as this app", packageName));
                return;
            }

            final String manifestName = pkg.getResourceName();
            // The Builder may leave the resource name null; TextUtils.isEmpty treats null and ""
            // alike, so no map is registered then.
            if (!TextUtils.isEmpty(manifestName)) {
                mViewFactory.putResourceMap(manifestName, new ExternalResourceOptMap(remoteContext, packageName));
            }

            // sourceDir is the package's APK path. With this app's loader as parent, classes in
            // the APK resolve ProtoView and View to the host's own classes, so the
            // isAssignableFrom checks in addRemoteClass can pass.
            final String apkPath = mContext.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            final ClassLoader classLoader = new PathClassLoader(apkPath, mContext.getClassLoader());

            // Bindings supplied in code are added before any read from the manifest.
            for (final RemoteResource.ProtoBinding binding: pkg.getProtoBindings()) {
                addRemoteClass(mViewFactory, classLoader, packageName, binding.prototype, binding.view, binding.type);
            }

            // When this returns null, only the code-supplied bindings above apply.
            final JSONObject manifest = ResourceLoading.loadJSONResourceByName(remoteContext, "gloria_manifest");
            if (manifest != null) {
                // optString yields "" for a missing key, so the check below skips it. The same
                // remote context can end up registered under two names.
                final String resCategory = manifest.optString("resources");
                if (!TextUtils.isEmpty(resCategory)) {
                    mViewFactory.putResourceMap(resCategory, new ExternalResourceOptMap(remoteContext, packageName));
                }

                final JSONArray components = manifest.optJSONArray("prototypes");
                if (components != null) {
                    // Entries that aren't objects give null from optJSONObject and are skipped.
                    // Missing fields become "", which addRemoteClass rejects for prototype and
                    // view and turns into the view name for type.
                    for (int i = 0; i < components.length(); i++) {
                        final JSONObject component = components.optJSONObject(i);
                        if (component != null) {
                            addRemoteClass(mViewFactory, classLoader, packageName, component.optString("prototype"),
                                    component.optString("view"), component.optString("type"));
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Also reached if getApplicationInfo fails after the signature check. Anything
            // registered before that point stays registered.
            Log.w(TAG, String.format("Unable to find package '%s'", pkg.getPackageName()));
        }
    }

    /**
     * Resolves, loads and type-checks one binding, then registers it. Each failure handled here
     * drops only this binding, so the remaining bindings of the package are still tried.
     */
    private static void addRemoteClass(final ViewFactory viewFactory, final ClassLoader classLoader, final String packageName, final String prototypeName, final String viewName, final String typeName) {
        if (TextUtils.isEmpty(prototypeName)) {
            Log.w(TAG, "Missing 'proto' definition in " + packageName);
            return;
        }

        if (TextUtils.isEmpty(viewName)) {
            Log.w(TAG, "Missing 'view' definition in " + packageName);
            return;
        }

        // A leading dot makes a name relative to the package. With package com.example.ext,
        // ".CardProto" becomes com.example.ext.CardProto; any other name is used as given.
        final String prototype = prototypeName.startsWith(".") ?
                packageName + prototypeName : prototypeName;
        final String view = viewName.startsWith(".") ?
                packageName + viewName : viewName;
        // The type key defaults to the resolved view name. For view ".Card" in package
        // com.example.ext with no type, the key is com.example.ext.Card.
        final String type = TextUtils.isEmpty(typeName) ?
                view : typeName.startsWith(".") ? packageName + typeName : typeName;

        try {
            // Passing true runs the class's static initializer during this call.
            final Class<?> proto = Class.forName(prototype, true, classLoader);
            // The loaded class must extend the host's ProtoView; a class built against a different
            // copy of ProtoView fails here.
            if (!ProtoView.class.isAssignableFrom(proto)) {
                Log.w(TAG, String.format("Invalid prototype class '%s' in package %s", prototype, packageName));
                return;
            }

            final Class<?> viewClass = Class.forName(view, true, classLoader);
            if (!View.class.isAssignableFrom(viewClass)) {
                Log.w(TAG, String.format("Invalid view class '%s' in package %s", view, packageName));
                return;
            }

            // These unchecked casts are backed by the two isAssignableFrom checks above.
            @SuppressWarnings("unchecked")
            final Class<ProtoView> protoClass = (Class<ProtoView>) proto;
            @SuppressWarnings("unchecked")
            final Class<View> typedViewClass = (Class<View>) viewClass;
            viewFactory.addProto(type, protoClass, typedViewClass);
        } catch (ClassNotFoundException e) {
            // A missing class skips this binding. Errors thrown by static initializers
            // propagate out of install.
            Log.w(TAG, String.format("Unable to find class in package '%s':", packageName), e);
        } catch (IllegalArgumentException e) {
            // Thrown by addProto for a prototype without the (JSONObject, Ids, IAttributes)
            // constructor; this binding is skipped.
            Log.w(TAG, String.format("Invalid prototype class '%s' in package %s", prototype, packageName), e);
        }
    }
}
