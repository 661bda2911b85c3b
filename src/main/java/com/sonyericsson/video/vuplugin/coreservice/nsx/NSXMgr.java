/*
 * Fetches the ids of the video store's categories under the root category set in VUConfig, using
 * the native client given at construction. It returns them as a list of strings, or null when the
 * request fails.
 */
package com.sonyericsson.video.vuplugin.coreservice.nsx;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.api.GetCategoryContents;
import com.draratro.snei.np.nativeclient.api.StoreType;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.config.VUConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's presentation data: its category tree.
 */
public class NSXMgr {

    /**
     * Page size, passed as a string; with start "0" only the first hundred children are asked for.
     */
    private static final String MAX_CATEGORIES = "100";

    private final NativeClient mClient;
    private final VUConfig mConfig;

    public NSXMgr(NativeClient client, VUConfig config) {
        mClient = client;
        mConfig = config;
    }

    /**
     * @return the ids of the categories under the store's configured root, or null on failure.
     */
    public List<String> getTopCategories() {
        try {
            GetCategoryContents api = new GetCategoryContents(mClient);
            // The arguments are the root id from config, start offset "0", the page size and the
            // video store type; the last is passed as null.
            api.setParams(mConfig.getStoreConfigCategoryId(), "0", MAX_CATEGORIES,
                    StoreType.VIDEO, null);
            api.execute();
            ListTLV list = (ListTLV)api.getParser().getInstance(Tag.LIST);
            List<String> categories = new ArrayList<String>();
            for (TLV tlv : list.getTlvList()) {
                categories.add(((StringTLV)tlv).getValue());
            }
            return categories;
        } catch (Exception e) {
            Logger.w("getTopCategories failed: " + e);
            // Null rather than an empty list marks a failure. StoreProvider's categories query
            // turns either one into an empty cursor.
            return null;
        }
    }
}
