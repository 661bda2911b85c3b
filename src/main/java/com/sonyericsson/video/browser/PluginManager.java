package com.sonyericsson.video.browser;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sonyericsson.video.common.Logger;
import com.velnenor.mediacontent.ContentPlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the mapping of plugin types to plugin authorities and their capabilities.
 * The home media plugin is registered in the background when an instance is created.
 */
public class PluginManager {

    /** The Constant WAIT_TIMEOUT. */
    private static final int WAIT_TIMEOUT = 5;

    /** The Constant AUTH_SOMC_DLNA. */
    private static final String AUTH_SOMC_DLNA = "com.velnenor.dlna.provider.cds";

    /**
     * Both maps are written on the background thread before the latch is released, and read only
     * after await, which makes those writes visible to the readers.
     */
    private final Map<String, Map<String, String>> mPluginCapabilities
                                                                    = new HashMap<>();
    private final Map<String, String> mPlugins = new HashMap<>();
    /**
     * Released exactly once, when background registration ends, whether or not a plugin was found.
     */
    private final CountDownLatch mWaitLatch = new CountDownLatch(1);

    /**
     * Private constructor. Use {@link #newInstance(Context)} to create instances.
     * @param context The Context who holds the current application context.
     */
    private PluginManager(Context context) {
        // Registration runs off the calling thread; the context is passed in as the task
        // parameter.
        new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object ... obj) {
                Context context = (Context) obj[0];
                // Only this type is registered.
                String type = "home_media";

                if (registerPlugin(context, type)) {
                    initializePlugin(context, type);
                }
                // Reached only if the steps above return normally. If they do not, waiters time
                // out and receive null.
                mWaitLatch.countDown();
                return null;
            }
        }.execute(context);
    }

    /**
     * Initializes plugin, it will contact the plugin to query a map for containing the collection
     * of capabilities of this plugin specifies.
     * @param context The Context who holds the current application context.
     * @param type The type of plugin which is going to be initialized.
     */
    private void initializePlugin(Context context, String type) {
        String auth = mPlugins.get(type);
        if (auth != null) {
            Map<String, String> capabilities = new HashMap<>();

            // Stored before the query, so a failed or empty query leaves an empty map instead of
            // the null set by setPluginAuthority.
            mPluginCapabilities.put(auth, capabilities);
            // Query for all capabilities provided by the plugin
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        ContentPlugin.Capabilities.getUri(auth), null, null, null, null);
            } catch (Exception e) {
                Logger.e("Exception while querying " + auth + " exception : " + e);
            }
            if (null != cursor) {
                try {
                    // getColumnIndex returns -1 if the cursor lacks the column.
                    int capabilityIdx = cursor.getColumnIndex("capability");
                    int valueIdx = cursor.getColumnIndex("value");
                    while (cursor.moveToNext()) {
                        String capability = cursor.getString(capabilityIdx);
                        String value = cursor.getString(valueIdx);
                        capabilities.put(capability, value);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Retrieves the authority for a plugin of a specified type or null if
     * no such plugin could be found.
     * @param type The type of the plugin.
     * @return The authority of a plugin that delivers the specified type
     *         of content. Note that the returned value may be null if
     *         no plugin corresponding to the specified type could be found
     *         or the registration timed out.
     */
    public String getPluginAuthority(String type) {
        try {
            // Waits at most WAIT_TIMEOUT seconds, then returns null. An interrupt ends the wait
            // early, and the map is then read in whatever state it has reached.
            if (!mWaitLatch.await(WAIT_TIMEOUT, TimeUnit.SECONDS)) {
                Logger.e("getPluginAuthority() time out");
                return null;
            }
        } catch (InterruptedException e) {

        }
        return mPlugins.get(type);
    }

    /**
     * Retrieves the capabilities of the plugin of the specified type.
     * @param context The Context who holds the current application context.
     * @param type The type of plugin.
     * @return The capabilities of the plugin, an empty map if there is no
     *         plugin of this type, or null if the registration timed out.
     */
    public Map<String, String> getPluginCapabilities(Context context, String type) {
        try {
            // Same bounded wait as getPluginAuthority; a timeout returns null rather than an empty
            // map.
            if (!mWaitLatch.await(WAIT_TIMEOUT, TimeUnit.SECONDS)) {
                Logger.e("getPluginCapabilities() time out");
                return null;
            }
        } catch (InterruptedException e) {

        }
        String auth = mPlugins.get(type);
        if (auth == null) {
            // Unknown type yields an immutable empty map, which callers must not modify.
            return Collections.emptyMap();
        }
        // Not null after a successful registration, because initializePlugin always stores a map
        // for the authority.
        return mPluginCapabilities.get(auth);
    }

    /**
     * Populates the mPlugins map with the plugin of the given type.
     * @param context The Context who holds the current application context.
     * @param type The type of plugin.
     * @return Returns false in case of plugin was unable to be registered.
     */
    private boolean registerPlugin(Context context, String type) {
        boolean retValue = false;
        PackageManager pm = context.getPackageManager();
        String authority = getSupportedPluginAuthority(type);

        final int flag = PackageManager.GET_META_DATA;
        ProviderInfo pi = null;

        if (authority != null) {
            try {
                // Any failure while resolving is treated like an unresolved provider.
                pi = pm.resolveContentProvider(authority, flag);
            } catch (Exception e) {
                Logger.e("resolveContentProvider :" + e.getMessage());
                pi = null;
            }
        }

        // The provider must exist and must also declare the requested plugin type and video
        // content.
        if (null != pi && isPluginProvider(pm, pi, type)) {
            setPluginAuthority(pi.authority, type);
            retValue = true;
        }
        return retValue;
    }

    /**
     * Checks to see if the given authority corresponds to a plugin
     * provider that supports the given plugin type.
     * @param pm The PackageManager used to resolve the resources of
     *            the provider.
     * @param pi The provider info of the provider.
     * @param type The plugin type.
     * @return Returns true if the provider is a video plugin provider and
     *         supports the given type.
     */
    private boolean isPluginProvider(PackageManager pm, ProviderInfo pi, String type) {
        boolean retVal = false;
        Bundle bundle = pi.metaData;
        // The plugin type in the metadata must equal the requested type exactly.
        if (bundle != null && type.equals(
                                       bundle.getString("com.velnenor.mediacontent.PLUGIN_TYPE"))) {
            // The content type is either a literal string, or a string-array resource id that is
            // resolved against the plugin's own package.
            Object o = bundle.get("com.velnenor.mediacontent.CONTENT_TYPE");
            if (o instanceof String) {
                String contentType = (String) o;
                retVal = "video".equals(contentType);
            } else if (o instanceof Integer) {
                int id = (Integer) o;
                String pkg = pi.packageName;
                try {
                    Resources res = pm.getResourcesForApplication(pkg);
                    String[] arr = res.getStringArray(id);
                    // A missing array counts as not a plugin.
                    if (arr == null) {
                        return false;
                    }
                    int length = arr.length;
                    for (int i = 0; i < length; ++i) {
                        if ("video".equals(arr[i])) {
                            retVal = true;
                            break;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Fallthrough as retVal is false.
                } catch (Resources.NotFoundException e) {
                    // Fallthrough as retVal is false.
                }
            }
        }
        return retVal;
    }

    /**
     * Stores an authority corresponding to a plugin. The capabilities of
     * the authority are reset when this method is called.
     * @param authority The authority pointing to the plugin.
     * @param type The type of the plugin.
     */
    private void setPluginAuthority(String authority, String type) {
        if (type == null) {
            throw new IllegalArgumentException(
                    "Argument type is not allowed to be null");
        }
        mPlugins.put(type, authority);
        // Capabilities are reset to null until initializePlugin fills them in.
        mPluginCapabilities.put(authority, null);
    }

    /**
     * Retrieves the name of the supposed authority of a plugin
     * corresponding to the given type.
     * @param type the type of the plugin to be created
     *             (e.g. home_media).
     * @return Name of the authority of the plugin or null if there
     *         is no plugin for this type.
     */
    private String getSupportedPluginAuthority(final String type) {
        String authority = null;
        // Only "home_media" has an authority; any other type yields null, so its registration
        // fails.
        if ("home_media".equals(type)) {
            authority = AUTH_SOMC_DLNA;
        }
        return authority;
    }

    /**
     * Creates an instance of Plugin Manager. The plugins are registered
     * in the background.
     * @param context The Context who holds the current application context.
     * @return new instance of plugin manager
     */
    public static PluginManager newInstance(Context context) {
        return new PluginManager(context);
    }
}
