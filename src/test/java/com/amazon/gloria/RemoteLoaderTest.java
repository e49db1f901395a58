/*
 * Checks that RemoteLoader registers a package's view prototypes and resource names in a
 * ViewFactory. Class names that begin with "." are resolved against the package name. The tests
 * also check that packages and classes the loader cannot use are logged and left unregistered.
 * Before each test, sign() gives this app's package a certificate in Robolectric's package
 * manager, because the loader compares a package's signature with this app's. Registrations are
 * then checked by asking the factory to create views of each type, and failures are checked by
 * searching the captured log.
 */
package com.amazon.gloria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import com.amazon.gloria.graphiq.R;
import com.amazon.gloria.graphiq.proto.ProtoChart;
import com.amazon.gloria.graphiq.widget.chart.ChartView;
import com.amazon.gloria.proto.ProtoTextView;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoaderTest {
    /**
     * The package whose manifest, classes and raw resources the tests install; names such as
     * ".proto.ProtoChart" are relative to it.
     */
    private static final String PACKAGE = "com.amazon.gloria.graphiq";
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * A new factory for each test, because JUnit creates a fresh instance for every test method;
     * the second constructor argument is left null.
     */
    private final ViewFactory mFactory = new ViewFactory(mContext, null);

    /** An installed app is signed; Robolectric's own package is not until a test gives it a certificate. */
    public static void sign(Context context, String packageName, String certificate) {
        // Changes the package record that the shadow package manager keeps, so later signature
        // lookups for that package see the new certificate.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(packageName);
        info.signatures = new Signature[] {new Signature(certificate)};
    }

    @Before
    public void signThisApp() {
        // Without a signature on this app's package, install would find nothing to compare
        // against, and every test here relies on PACKAGE installing.
        sign(mContext, PACKAGE, "c0ffee");
    }

    @Test
    public void installsManifestBuilderBindingsAndResourceMap() throws JSONException {
        // The package's own manifest registers ChartView; the builder adds a "Chart2" type from
        // the given prototype and view classes, and "plugin" as a second resource prefix for the
        // same package.
        new RemoteLoader(mContext, mFactory).install(new RemoteResource.Builder(PACKAGE)
                .setResource("plugin")
                .addProto("Chart2", ".proto.ProtoChart", ".widget.chart.ChartView")
                .build());

        assertTrue(mFactory.createView(new JSONObject("{type:'ChartView'}"), null, null) instanceof ChartView);
        assertTrue(mFactory.createView(new JSONObject("{type:'Chart2'}"), null, null) instanceof ChartView);
        // A text of the form "prefix:raw/name" resolves to the resource id, through either prefix;
        // an unknown resource name is left as the literal text.
        String id = String.valueOf(R.raw.gloria_manifest);
        assertEquals(id, text("graphiq:raw/gloria_manifest"));
        assertEquals(id, text("plugin:raw/gloria_manifest"));
        assertEquals("graphiq:raw/none", text("graphiq:raw/none"));
    }

    @Test
    public void missingPackageAndBadClassesAreLoggedAndSkipped() throws JSONException {
        RemoteLoader loader = new RemoteLoader(mContext, mFactory);
        // This package is not installed, so the loader only logs that it cannot find it.
        loader.install(new RemoteResource.Builder("com.example.missing").build());
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // The second package reuses this app's APK path, so it can be found, but it is signed with
        // a different certificate and fails the signature comparison.
        other.applicationInfo.sourceDir = mContext.getApplicationInfo().sourceDir;
        shadowOf(mContext.getPackageManager()).installPackage(other);
        sign(mContext, other.packageName, "badc0ffee0");
        loader.install(new RemoteResource.Builder(other.packageName)
                .addProto("Other", ProtoChart.class.getName(), ChartView.class.getName()).build());
        // Each entry is unusable in one way: a view class given as the prototype, a prototype
        // class given as the view, a class that does not exist, and a prototype whose only
        // constructor takes two arguments.
        loader.install(new RemoteResource.Builder(PACKAGE)
                .addProto("NotProto", ".widget.chart.ChartView", ".widget.chart.ChartView")
                .addProto("NotView", ".proto.ProtoChart", ".proto.ProtoChart")
                .addProto("Missing", ".proto.Nothing", ".widget.chart.ChartView")
                .addProto("NoConstructor", NoConstructorProto.class.getName(), ".widget.chart.ChartView")
                .build());

        String log = ShadowLog.getLogsForTag("Gloria").toString();
        assertTrue(log, log.contains("Unable to find package 'com.example.missing'"));
        assertTrue(log, log.contains("Package 'com.example.other' is not signed as this app"));
        assertTrue(log, log.contains("Invalid prototype class"));
        assertTrue(log, log.contains("Invalid view class"));
        assertTrue(log, log.contains("Unable to find class"));
        // The earlier failures do not undo the good registration that came from the manifest.
        assertTrue(mFactory.createView(new JSONObject("{type:'ChartView'}"), null, null) instanceof ChartView);
        // No rejected type may be registered, so createView must throw a JSONException with a
        // message for each one.
        for (String type : new String[]{"Other", "NotProto", "NotView", "Missing", "NoConstructor"}) {
            try {
                mFactory.createView(new JSONObject().put("type", type), null, null);
                fail(type + " was registered");
            } catch (JSONException expected) {
                assertNotNull(expected.getMessage());
            }
        }
    }

    /**
     * Has only a (JSONObject, Ids) constructor, which passes null as the third argument of
     * ProtoTextView's constructor; the test requires that a prototype like this is not registered.
     */
    public static class NoConstructorProto extends ProtoTextView {
        public NoConstructorProto(JSONObject t, Ids ids) throws JSONException {
            super(t, ids, null);
        }
    }

    /**
     * Builds a TextView whose text is the given name and returns the text it displays, which shows
     * how the factory resolved the name as a resource reference.
     */
    private String text(String name) throws JSONException {
        JSONObject template = new JSONObject().put("type", "TextView").put("text", name);
        return ((TextView) mFactory.createView(template, null, null)).getText().toString();
    }
}
