package com.sonyericsson.video.details.provider;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.vu.VUConstants;
import com.sonyericsson.video.vu.VUPlatformCapability;
import com.velnenor.video.contentplugin.Person;
import com.velnenor.video.contentplugin.Sku;
import com.velnenor.video.contentplugin.SkuEntitlement;

import java.util.List;

/**
 * A formatter for details text.
 */
class VUDetailTextFormatter {

    /**
     * Separates names in the contributor line and separates the download and streaming labels.
     */
    private static final String DIVIDER = ", ";

    private VUDetailTextFormatter() {
    }

    /**
     * Gets the formatted contributor text.
     *
     * @param context The Context.
     * @param castList The list of cast.
     * @param crewList The list of crew.
     *
     * @return The formatted contributor text.
     */
    static String getContributorText(Context context, List<Person> castList, List<Person> crewList) {
        if (context == null) {
            return null;
        }

        // For example, cast Ann and Bo with one crew member Cy gives "Ann, Bo, Cy" followed
        // directly by Cy's converted role text. Null or empty lists give an empty string.
        StringBuilder builder = new StringBuilder();
        int castSize = 0;

        if (castList != null) {
            castSize = castList.size();
            for (int i = 0; i < castSize; i++) {
                Person person = castList.get(i);
                builder.append(person.getName());

                // The divider goes between names only, never after the last one.
                if (i != (castList.size() - 1)) {
                    builder.append(DIVIDER);
                }
            }
        }

        if (crewList != null) {
            int crewSize = crewList.size();

            // The cast and crew parts are joined only when both have entries, so no stray divider
            // appears at either end.
            if ((castSize > 0) && (crewSize > 0)) {
                builder.append(DIVIDER);
            }

            for (int i = 0; i < crewSize; i++) {
                Person person = crewList.get(i);
                // No separator is added here between the name and the role text.
                builder.append(person.getName()).append(
                        VUConstants.convertCrewRole(context, person.getRole()));
                if (i != (crewList.size() - 1)) {
                    builder.append(DIVIDER);
                }
            }
        }

        return builder.toString();
    }

    /**
     * Gets the formatted copyright text.
     *
     * @param company The company.
     * @param copyRight The copyright.
     *
     * @return The formatted copyright text.
     */
    static String getCompanyAndCopyright(String company, String copyRight) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(company)) {
            builder.append(company);
            builder.append("\r\n");
        }

        if (!TextUtils.isEmpty(copyRight)) {
            builder.append(copyRight);
        }

        return builder.toString();
    }

    /**
     * Gets the formatted button text.
     *
     * @param context The context.
     * @param sku The SKU info.
     * @return The formatted button text.
     */
    static String getPurchaseButtonPriceText(Context context, Sku sku) {
        if ((context == null) || (sku == null)) {
            return null;
        }

        Sku.SalesType extendedSalesType = sku.getExtendedSalesType();
        String salesType = null;
        String ret = null;

        // Uses the extended sales type. Any other type leaves salesType null, so the method
        // returns null.
        switch (extendedSalesType) {
        case BUY:
            salesType = context.getString(R.string.mv_button_buy_txt);
            break;

        case RENT:
            salesType = context.getString(R.string.mv_button_rent_txt);
            break;

        case FREE:
            salesType = context.getString(R.string.mv_button_free_txt);
            break;

        default:
            break;
        }

        // Also null when the resource string is empty. Otherwise the result is the label, then " -
        // ", then the translated price.
        if (!TextUtils.isEmpty(salesType)) {
            StringBuilder builder = new StringBuilder();
            builder.append(salesType);
            builder.append(" - ");
            builder.append(sku.getTranslatedPrice());
            ret = builder.toString();
        }

        return ret;
    }

    /**
     * Gets the formatted capability text.
     *
     * @param context The context.
     * @param sku The SKU info.
     * @return The formatted capability text.
     */
    static String getPurchaseButtonCapabilityText(Context context, Sku sku) {
        if ((context == null) || (sku == null)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        if (isDownloadable(sku)) {
            builder.append(context.getString(R.string.mv_download_txt));
        }
        // Streaming needs MPEG_DASH_SD, which also makes isDownloadable true. So the download
        // label always comes before this divider and the text never starts with it. With neither
        // SD DRM type the result is empty.
        if (VUPlatformCapability.getInstance().isAbsSupport() && sku.getDrmtypes().contains(
                    SkuEntitlement.DrmType.MPEG_DASH_SD)) {
            builder.append(DIVIDER);
            builder.append(context.getString(
                    R.string.mv_detailview_streaming_txt));
        }
        return builder.toString();
    }

    private static boolean isDownloadable(Sku sku) {
        boolean ret = false;
        List<SkuEntitlement.DrmType> list = sku.getDrmtypes();
        // Either SD DRM type makes the offer count as downloadable.
        if (list.contains(SkuEntitlement.DrmType.VIDEO_SD)
                || list.contains(SkuEntitlement.DrmType.MPEG_DASH_SD)) {
            ret = true;
        }

        return ret;
    }
}
