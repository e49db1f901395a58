/*
 * Describes one external package for RemoteLoader.install: its package name, an optional
 * resource-map name and its prototype bindings. Instances come only from the Builder, which keeps
 * bindings in the order added and copies them into an array on build. Each binding names a
 * prototype class, a view class and the type key they are registered under.
 */
package com.amazon.gloria;

import java.util.ArrayList;
import java.util.List;

public class RemoteResource {
    private final String mPackageName;
    private final String mResourceName;
    private final ProtoBinding[] mProtoBindings;

    private RemoteResource(final String packageName, final String resourceName, final ProtoBinding[] protoBindings) {
        mPackageName = packageName;
        mResourceName = resourceName;
        mProtoBindings = protoBindings;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Returns the internal array itself rather than a copy.
     */
    public ProtoBinding[] getProtoBindings() {
        return mProtoBindings;
    }

    public String getResourceName() {
        return mResourceName;
    }

    public static class Builder {
        private final String mPackageName;
        /**
         * build copies this list into an array, so bindings added after build don't change a built
         * resource.
         */
        private List<ProtoBinding> mProtoBindings = new ArrayList<>();
        private String mResourceName;

        public Builder(final String packageName) {
            mPackageName = packageName;
        }

        public Builder setResource(final String resource) {
            mResourceName = resource;
            return this;
        }

        /**
         * Uses the view name as the type key, the same default RemoteLoader applies when a
         * manifest entry has no type.
         */
        public Builder addProto(final String proto, final String view) {
            return addProto(view, proto, view);
        }

        public Builder addProto(final String type, final String proto, final String view) {
            mProtoBindings.add(new ProtoBinding(type, proto, view));
            return this;
        }

        public RemoteResource build() {
            return new RemoteResource(
                    mPackageName,
                    mResourceName,
                    mProtoBindings.toArray(new ProtoBinding[mProtoBindings.size()]));
        }
    }

    public static class ProtoBinding {
        public final String prototype;
        public final String view;
        public final String type;

        /**
         * Private, so bindings are created only through Builder.addProto.
         */
        private ProtoBinding(final String type, final String prototype, final String view) {
            this.type = type;
            this.prototype = prototype;
            this.view = view;
        }
    }
}
