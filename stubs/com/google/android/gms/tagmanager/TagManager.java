// Stand-in for Google Tag Manager (not served by any registry): no network, so a load always
// gives the bundled default container read from the raw resource.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TagManager {
    private static TagManager sInstance;
    private final Context mContext;
    private final DataLayer mDataLayer = new DataLayer();

    private TagManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TagManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagManager(context);
        }
        return sInstance;
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
            int defaultContainerResourceId) {
        JSONObject values;
        try (InputStream in = mContext.getResources().openRawResource(defaultContainerResourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            values = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            values = new JSONObject();
        }
        return new PendingResult<ContainerHolder>(new ContainerHolder(new Container(values)));
    }
}
