/*
 * Maps a drawable id to the icon to show for a given version. At version 1 or higher, each paired
 * icon resolves to its psv variant and the plain logo and badge icons resolve to no icon. Below 1,
 * each resolves to its vu variant or stays unchanged. The final id is wrapped in an ImageResource,
 * or null is returned when it is not positive.
 */
package com.sonyericsson.video.vu;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ImageResource;

class VUIconAccessor {

    private VUIconAccessor() {
        // don't create instance
    }

    /**
     * @param id   icon resource id
     * @param version icon version
     * @return ImageResource
     */
    static ImageResource getIcon(int id, int version) {
        // icon id switch
        switch (id) {
        case R.drawable.mv_home_psv_store_icn:
        case R.drawable.mv_home_vu_store_icn:
            id = (version >= 1) ? R.drawable.mv_home_psv_store_icn :
                R.drawable.mv_home_vu_store_icn;
            break;
        case R.drawable.mv_vu_logo_icn:
        case R.drawable.mv_grid_vu_logo_icn:
        case R.drawable.mv_detailview_vu_badge_icn:
            // Id 0 stands for no icon, so these logos are hidden from version 1 on.
            id = (version >= 1) ? 0 : id;
            break;
        case R.drawable.mv_db_recent_play_psv_log_icn:
        case R.drawable.mv_db_recent_play_vu_log_icn:
            id = (version >= 1) ? R.drawable.mv_db_recent_play_psv_log_icn :
                R.drawable.mv_db_recent_play_vu_log_icn;
            break;
        case R.drawable.mv_detailview_psv_store_icn:
        case R.drawable.mv_detailview_vu_store_icn:
            // From version 1 on, both detail-view store icons become mv_psv_logo_icn, not
            // mv_detailview_psv_store_icn.
            id = (version >= 1) ? R.drawable.mv_psv_logo_icn :
                R.drawable.mv_detailview_vu_store_icn;
            break;
        case R.drawable.mv_drawer_ps_video_icn:
        case R.drawable.mv_drawer_vu_store_icn:
            id = (version >= 1) ? R.drawable.mv_drawer_ps_video_icn :
                R.drawable.mv_drawer_vu_store_icn;
            break;
        default:
            break;
        }

        ImageResource icon = null;
        // Unlisted ids pass through unchanged. Zero or a negative id yields null.
        if (id > 0) {
            icon = new ImageResource.Builder().setImageResId(id).build();
        }
        return icon;
    }
}
