package com.sonyericsson.video.details.provider;

import android.net.Uri;

import java.util.List;

/**
 * Static-only helper; the private constructor blocks instantiation.
 */
public final class DetailLayoutChecker {

    private DetailLayoutChecker() {
    }

    /**
     * This method decides if the detail view has sub list or not.
     * It tries to get the category from the path of the uri given as the parameter.
     * If the category is "vu_products", the detail view has sub list.
     * If the category is "vu_available" or "vu_downloaded", the detail view
     * does not have sub list. For a null uri, a null category or any other
     * category it returns UNKNOWN.
     *
     * @param uri the uri whose path includes the category
     * @return if exist/not exist or unknown.
     */
    public static final SubListState hasSubListItem(Uri uri) {
        SubListState ret;
        if (uri == null) {
            ret = SubListState.UNKNOWN;
        } else {
            List<String> pathSegments = uri.getPathSegments();
            String category = DetailsUri.retrieveCategory(pathSegments);
            if (category == null) {
                ret = SubListState.UNKNOWN;
            } else if (category.equals("vu_products")) {
                ret = SubListState.EXIST;
            } else if (category.equals("vu_available")
                    || category.equals("vu_downloaded")){
                ret = SubListState.NOT_EXIST;
            } else {
                ret = SubListState.UNKNOWN;
            }
        }
        return ret;
    }

    public enum SubListState {
        EXIST, //Sub list exist
        NOT_EXIST, //Sub list does not exist
        UNKNOWN //Unknown category
    }
}
