/*
 * Maps app components to drawables in an external icon pack. load reads the pack's appfilter list,
 * from its xml resources or else from its assets, into a static map from component string to
 * drawable name. It also keeps the pack's Resources in a static field. The lookup methods call
 * load on first use, then turn a name into a Drawable or resource id in that pack, falling back to
 * a name derived from the component itself. All state is static and shared, so the first pack
 * loaded stays in effect until clearIconPackStuff resets it.
 */
package zennotec.launcher.scifi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyIconManager {
    /**
     * Resources of the pack last passed to load; it is set before parsing starts, so it stays set
     * even if parsing then fails.
     */
    private static Resources iconPackres = null;
    /**
     * Set only when load finishes parsing; any caught exception leaves it false, so the next
     * lookup calls load again.
     */
    private static boolean mLoaded;
    /**
     * Keys have the form ComponentInfo{package/class} and values are drawable names inside the
     * pack.
     */
    private final static HashMap<String, String> mPackagesDrawables = new HashMap<>();
    private static final String TAG = "IconPackManager";

    //load the icon pack
    public static void load(Context p_Context, String packagename) {
        // A null context returns without touching any state, so mLoaded stays false.
        if (p_Context == null) {
            return;
        }
        InputStream appfilterstream = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            PackageManager pm = p_Context.getPackageManager();
            iconPackres = pm.getResourcesForApplication(packagename);
            // getIdentifier returns 0 when the pack has no res/xml/appfilter, which selects the
            // assets fallback below.
            int appfilterid = iconPackres.getIdentifier("appfilter", "xml", packagename);
            if (appfilterid > 0) {
                xpp = iconPackres.getXml(appfilterid);
            } else {
                try {
                    iconPackres = pm.getResourcesForApplication(packagename);
                    // Fallback for packs that ship appfilter.xml as a raw asset; the stream is
                    // closed in the finally block.
                    appfilterstream = iconPackres.getAssets().open("appfilter.xml");
                    factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xpp = factory.newPullParser();
                    xpp.setInput(appfilterstream, "utf-8");
                } catch (IOException e) {
                    Log.d(TAG, "No appfilter.xml file");
                }
            }
            if (xpp != null) {
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // Only item tags are read; each carries component and drawable attributes,
                        // e.g. component=ComponentInfo{com.example.app/com.example.app.Main} with
                        // drawable=example_icon.
                        if (xpp.getName().equals("item")) {
                            String componentName = null;
                            String drawableName = null;
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                if (xpp.getAttributeName(i).equals("component")) {
                                    componentName = xpp.getAttributeValue(i);
                                } else if (xpp.getAttributeName(i).equals("drawable")) {
                                    drawableName = xpp.getAttributeValue(i);
                                }
                            }
                            // The first item for a component wins; later duplicates, in this pack
                            // or a later one, are ignored until the map is cleared.
                            if (!mPackagesDrawables.containsKey(componentName)) {
                                mPackagesDrawables.put(componentName, drawableName);
                            }
                        }
                    }
                    eventType = xpp.next();
                }
            }
            mLoaded = true;
        } catch (PackageManager.NameNotFoundException e1) {
            Log.d(TAG, "Cannot load icon pack");
        } catch (XmlPullParserException e1) {
            Log.d(TAG, "Cannot parse icon pack appfilter.xml");
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            if (appfilterstream != null) try { appfilterstream.close(); } catch (IOException ignored) { }
        }
    }

    public static Drawable loadDrawable(String drawableName, String packageName) {
        int id = 0;
        if (iconPackres != null) {
            // Returns null both when the name is not a drawable in the pack (id 0) and when no
            // pack has been loaded.
            id = iconPackres.getIdentifier(drawableName, "drawable", packageName);
            if (id > 0) {
                try {
                    return iconPackres.getDrawable(id);
                } catch (Resources.NotFoundException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public static Drawable getDrawableIconForPackage2(Context p_Context, String packageName, String appPackage, String intentClass, Drawable _Drawable) {
        String drawableName;
        // Loads only once; a later call with a different packageName still reads the map built
        // from the first pack.
        if (!mLoaded) {
            load(p_Context, packageName);
        }
        // Builds the same key format that ComponentName.toString produces, e.g.
        // ComponentInfo{com.example.app/com.example.app.Main}.
        String componentName = "ComponentInfo{" + appPackage + "/" + intentClass + "}";
        drawableName = mPackagesDrawables.get(componentName);
        if (drawableName != null) {
            return loadDrawable(drawableName, packageName);
        }
        return _Drawable;
    }

    public static int getDrawableId(Activity p_Context, String packageName, String appPackage, String intentClass, Drawable _Drawable) {
        String drawableName;
        if (!mLoaded) {
            load(p_Context, packageName);
        }
        String componentName = "ComponentInfo{" + appPackage + "/" + intentClass + "}";
        drawableName = mPackagesDrawables.get(componentName);
        if (drawableName != null) {
            // Requires iconPackres to be set, which any read appfilter entry implies.
            return iconPackres.getIdentifier(drawableName, "drawable", packageName);
        }
        // With a null default, getDrawableIconForPackage returns a name only when its id was
        // already found above 0, so this returns that positive id.
        drawableName = getDrawableIconForPackage(componentName, packageName, null);
        if (drawableName != null) {
            return iconPackres.getIdentifier(drawableName, "drawable", packageName);
        }
        return 0;
    }

    public static int getDrawableId(AppCompatActivity p_Context, String packageName, String appPackage, Drawable _Drawable) {
        String drawableName;
        if (!mLoaded) {
            load(p_Context, packageName);
        }
        PackageManager pm = p_Context.getPackageManager();
        String componentName = null;
        // Without a launch intent componentName stays null, and the derived-name lookup returns
        // null for it.
        Intent i = pm.getLaunchIntentForPackage(appPackage);
        if (i != null) {
            // ComponentName.toString gives the ComponentInfo{package/class} form used as the map
            // key.
            componentName = pm.getLaunchIntentForPackage(appPackage).getComponent().toString();
        }
        drawableName = mPackagesDrawables.get(componentName);
        if (drawableName != null) {
            return iconPackres.getIdentifier(drawableName, "drawable", packageName);
        }
        drawableName = getDrawableIconForPackage(componentName, packageName, null);
        if (drawableName != null) {
            return iconPackres.getIdentifier(drawableName, "drawable", packageName);
        }
        return 0;
    }

    // Derives a drawable name from the component ("pkg/cls" lowercased, '.' and '/' as '_') if the pack has it
    private static String getDrawableIconForPackage(String componentName, String packageName, String _defaultDrawable) {
        if (componentName != null && iconPackres != null) {
            // Worked example: ComponentInfo{com.Example.app/com.example.app.Main} yields
            // com_example_app_com_example_app_main, lowercased with the device locale.
            int start = componentName.indexOf("{") + 1;
            int end = componentName.indexOf("}", start);
            // A string with no closing brace gives end -1, so _defaultDrawable is returned.
            if (end > start) {
                String iconName = componentName.substring(start, end).toLowerCase(Locale.getDefault()).replace(".", "_").replace("/", "_");
                int id = iconPackres.getIdentifier(iconName, "drawable", packageName);

                if (id > 0) {
                    return iconName;

                } else {
                    return _defaultDrawable;
                }
            }
        }
        return _defaultDrawable;
    }

    /**
     * Must run before load can pick up a different pack, since lookups skip load while mLoaded is
     * true; iconPackres keeps its value until the next load.
     */
    public static void clearIconPackStuff() {
        mLoaded = false;
        mPackagesDrawables.clear();
    }
}
