/*
 * Turns JSON template nodes into Android views. createProto looks up a node's "type" in the Ids
 * registry, builds the registered ProtoView by reflection from the template, that registry and a
 * layered attribute lookup, and then initialises it with the screen's display metrics. createView
 * inflates the proto and binds it, while scan walks the same proto without building any view.
 * Attribute lookups try the caller's values first and then a resource map chosen by the text
 * before the first colon. The maps are read on every lookup, so a map added after construction is
 * seen by later evaluations.
 */
package com.amazon.gloria;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.proto.ProtoHyphenatedTextView;
import com.amazon.gloria.proto.ProtoImageView;
import com.amazon.gloria.proto.ProtoRatingBar;
import com.amazon.gloria.proto.ProtoRecyclerView;
import com.amazon.gloria.proto.ProtoTextView;
import com.amazon.gloria.proto.ProtoView;
import com.amazon.gloria.resources.ExternalResourceOptMap;
import com.amazon.gloria.resources.Ids;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds views from JSON templates. A template node names its view type in "type" (a proto's TYPE
 * or its view class name); group nodes hold their child nodes in "children". Names in a template
 * resolve through the caller's attributes, then through the resource maps of installed packages
 * as "map:type/name", such as "graphiq:raw/gloria_manifest".
 */
public class ViewFactory {
    /**
     * Told of the values a view hands out when bound: image urls and the intents of actions.
     */
    public interface Listener {
        /**
         * Receives each value the bound views report, together with the view and the key it
         * belongs to.
         */
        void onBind(View view, String key, Object value);
    }

    /**
     * A Listener that also accepts a url and a transform as two separate strings.
     */
    public interface ListenerExtra extends Listener {
        void onBind(View view, String key, String url, String transform);
    }

    /**
     * A listener whose protos attach real listeners to the views. Their ViewEvents bubble up to
     * it, as the handler of the root view.
     */
    public interface EventListener extends Listener, ViewEventHandler {
    }

    /**
     * Receives the key and url pairs that scan finds in a template's bound data.
     */
    public interface ScanListener {
        void onScan(String key, String url);
    }

    /**
     * Adds an overload that also carries a JSONObject of extra data with each url.
     */
    public interface ScanListenerExtra extends ScanListener {
        void onScan(String key, String url, JSONObject extra);
    }

    private final Context mContext;
    private final IAttributes mCallerAttributes;
    /**
     * Maps type names to proto constructors; createProto passes it to every proto it builds.
     */
    private final Ids mIds = new Ids();
    /**
     * Keyed by the prefix before the first colon of an attribute name.
     */
    private final Map<String, ExternalResourceOptMap> mResourceMaps = new HashMap<>();
    /**
     * The lookup handed to every proto; it layers the resource maps under the caller's attributes.
     */
    private final IAttributes mAttributes = new IAttributes() {
        @Override
        public Object get(String name) {
            // A caller's value wins even when a resource map holds the same name; with no caller
            // attributes, only the maps are consulted.
            Object value = mCallerAttributes == null ? null : mCallerAttributes.get(name);
            // colon > 0 needs a non-empty prefix, so a name that has no colon or starts with one
            // never reaches the maps. For example, "res:color/x" looks up "color/x" in the map
            // named "res".
            int colon = name.indexOf(':');
            if (value == null && colon > 0) {
                ExternalResourceOptMap map = mResourceMaps.get(name.substring(0, colon));
                // An unknown prefix gives null instead of throwing.
                value = map == null ? null : map.opt(name.substring(colon + 1));
            }
            return value;
        }
    };

    /**
     * @param attributes the caller's named values, or null
     */
    public ViewFactory(Context context, IAttributes attributes) {
        mContext = context;
        mCallerAttributes = attributes;
        // The built-in protos are registered first, so a later addProto with the same type or view
        // class replaces them.
        addProto(ProtoTextView.TYPE, ProtoTextView.class, ProtoTextView.VIEW_CLASS);
        addProto(ProtoHyphenatedTextView.TYPE, ProtoHyphenatedTextView.class, ProtoHyphenatedTextView.VIEW_CLASS);
        addProto(ProtoImageView.TYPE, ProtoImageView.class, ProtoImageView.VIEW_CLASS);
        addProto(ProtoRatingBar.TYPE, ProtoRatingBar.class, ProtoRatingBar.VIEW_CLASS);
        addProto(ProtoRecyclerView.TYPE, ProtoRecyclerView.class, ProtoRecyclerView.VIEW_CLASS);
    }

    /**
     * Registers a proto under its type and under its view's class name. A later entry replaces an
     * earlier one.
     */
    public void addProto(String type, Class<? extends ProtoView> proto, Class<? extends View> view) {
        // Registering under both keys lets a template name either the short type or the view's
        // full class name.
        mIds.putProto(type, proto);
        mIds.putProto(view.getName(), proto);
    }

    /**
     * A second map under the same name replaces the first.
     */
    public void putResourceMap(String name, ExternalResourceOptMap map) {
        mResourceMaps.put(name, map);
    }

    /**
     * Builds the view of a template and binds it: first its constant properties, then, when data
     * is given, its bound ones. An EventListener becomes the root view's event handler.
     */
    public View createView(JSONObject template, JSONObject data, Listener listener) throws JSONException {
        // The proto is built fresh for every call, so no binding state is carried over from an
        // earlier view.
        ProtoView proto = createProto(template);
        View view = proto.inflate(mContext);
        // The null-data pass runs even when data is null, so a template with no data still gets
        // its constant properties.
        proto.bind(view, null, listener);
        if (data != null) {
            proto.bind(view, data, listener);
        }
        // Only the root view gets the handler; a plain Listener gets none.
        if (listener instanceof EventListener) {
            ViewEvent.setViewEventHandler(view, (EventListener) listener);
        }
        return view;
    }

    /**
     * Reports the urls that the views of a template will ask for when bound to data, before any
     * view is built.
     */
    public void scan(JSONObject template, JSONObject data, ScanListener listener) throws JSONException {
        // The proto is initialised but never inflated, so no View is created.
        createProto(template).scanExtras(data, listener);
    }

    public static String findNameOfView(View view) {
        // Any tag that is not a String, or no tag at all, gives null.
        Object name = view.getTag(R.id.view_name_tag);
        return name instanceof String ? (String) name : null;
    }

    private ProtoView createProto(JSONObject template) throws JSONException {
        // optString does not throw when "type" is missing, so such a node ends in the unknown-type
        // JSONException below.
        String type = template.optString("type");
        Constructor<?> ctor = mIds.optProto(type);
        if (ctor == null) {
            throw new JSONException("Unknown view type=" + type);
        }
        ProtoView proto;
        try {
            // The registered constructor is called with the template, the registry and the layered
            // attributes, in that order.
            proto = (ProtoView) ctor.newInstance(template, mIds, mAttributes);
        } catch (InvocationTargetException e) {
            // The cause is reported instead of the wrapper, so the message shows what the proto's
            // own constructor threw.
            throw new JSONException("Unable to create proto for type=" + type + ": " + e.getCause());
        } catch (IllegalAccessException | InstantiationException e) {
            throw new JSONException("Unable to create proto for type=" + type + ": " + e);
        }
        // init runs after construction and before any inflate or scan, so the proto has the
        // current screen metrics for its size conversions.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        proto.init(mContext, metrics);
        return proto;
    }
}
