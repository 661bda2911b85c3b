/*
 * Turns a list of Sku offers into purchase button descriptions, at most one per extended sales
 * type. createButtonInfoList sorts the offers so FREE ranks ahead of RENT, then BUY, then any
 * other type, and filterSku keeps the first offer it sees for each extended sales type, so the
 * sort decides which offer wins a type. createButtonInfo then drops offers with no price text, an
 * unavailable sales type or an annotation other than not or previously purchased. For each
 * remaining offer it builds a button that carries a player purchase intent, taking its labels from
 * VUDetailTextFormatter.
 */
package com.sonyericsson.video.details.provider;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.player.PlayerIntentFactory;
import com.velnenor.video.contentplugin.Sku;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A creator for Buy/Rent/Free purchase buttons.
 */
class VUDetailButtonInfoCreator {

    private static final int SECOND_TO_HOUR = 3600;
    private static final int HOUR_TO_DAY = 24;

    /**
     * Creates buy/rent button info list.
     *
     * @param context The Context.
     * @param skus The list of {@link Sku}
     * @param productId The product id.
     * @param bgColor The background color.
     * @return The buy/rent button info list.
     */
    static List<DetailButtonInfo> createButtonInfoList(Context context, List<Sku> skus,
            String productId, int bgColor) {
        List<DetailButtonInfo> list = new ArrayList<DetailButtonInfo>();
        // Sorts the caller's list in place. The sort is stable, so offers with equal score keep
        // their input order. The returned list follows the HashMap's value order, so this sort
        // only decides which offer wins each type.
        Collections.sort(skus, new SalesTypeComparator());
        Map<Sku.SalesType, Sku> filteredSku = filterSku(skus);
        for (Sku function : filteredSku.values()) {
            DetailButtonInfo buttonInfo = createButtonInfo(context, function, productId, bgColor);
            if (buttonInfo != null) {
                list.add(buttonInfo);
            }
        }
        return list;
    }

    private static DetailButtonInfo createButtonInfo(Context context, Sku sku, String productId,
            int bgColor) {
        DetailButtonInfo info = null;
        String priceText = VUDetailTextFormatter.getPurchaseButtonPriceText(context, sku);
        Sku.SalesType salesType = sku.getSalesType();
        // priceText is null when the extended sales type is not BUY, RENT or FREE, while
        // isAvailableSalesType checks the plain sales type, so both must pass.
        if ((priceText != null) && isAvailableSalesType(salesType)) {
            Sku.AnnotationType anotation = sku.getAnnotationType();
            // Any other annotation leaves info null, and createButtonInfoList then skips this
            // offer.
            if (anotation == Sku.AnnotationType.NOT_PURCHASED
                    || anotation == Sku.AnnotationType.PREVIOUSLY_PURCHASED) {
                // Every button uses the same icon, whatever the offer.
                int resId = R.drawable.mv_detailview_sd_icn;
                String capability = VUDetailTextFormatter
                        .getPurchaseButtonCapabilityText(context, sku);
                ImageResource iconResource = new ImageResource.Builder()
                        .setImageResId(resId)
                        .build();
                String skuId = sku.getSkuId();
                long price = sku.getPrice();
                // Integer division by 24 truncates, so 48 gives 2 and 47 gives 1.
                long expirationsInDays = sku.getTimeUntilExpiration() / HOUR_TO_DAY;
                // Integer division by 3600 truncates, so 7200 gives 2 and 5399 gives 1.
                long expirationInHours = sku.getFirstPlayExpiration() / SECOND_TO_HOUR;
                Intent actionIntent = PlayerIntentFactory.createVUPurchaseIntent(productId, skuId,
                        expirationsInDays, expirationInHours, price, salesType);
                info = new DetailButtonInfo.Builder(iconResource, priceText, capability,
                        actionIntent).setBGColor(bgColor).build();
            }
        }

        return info;
    }

    private static boolean isAvailableSalesType(Sku.SalesType salesType) {
        boolean ret = false;
        switch (salesType) {
        case BUY:
        case RENT:
        case FREE:
            ret = true;
            break;

        default:
            break;
        }

        return ret;
    }

    private static Map<Sku.SalesType, Sku> filterSku(List<Sku> skus) {
        Map<Sku.SalesType, Sku> result = new HashMap<Sku.SalesType, Sku>();
        for (Sku function : skus) {
            // The key is the extended sales type, not the sales type used for sorting. The first
            // offer per key wins and later duplicates are ignored.
            Sku.SalesType salesType = function.getExtendedSalesType();
            if (!result.containsKey(salesType)) {
                result.put(salesType, function);
            }
        }

        return result;
    }

    private static class SalesTypeComparator implements Comparator<Sku>, Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public int compare(Sku lhs, Sku rhs) {
            int lValue = getSalesTypeScore(lhs.getSalesType());
            int rValue = getSalesTypeScore(rhs.getSalesType());
            // Equal to rhs score minus lhs score, giving descending order. For lhs BUY (1) and rhs
            // FREE (3) it returns 2, so FREE sorts first. Scores stay between 0 and 3, so the
            // subtraction cannot overflow.
            return -(lValue - rValue);
        }

        private int getSalesTypeScore(Sku.SalesType salesType) {
            int ret;
            switch (salesType) {
            case BUY:
                ret = 1;
                break;

            case RENT:
                ret = 2;
                break;

            case FREE:
                ret = 3;
                break;

            // Types other than BUY, RENT and FREE score 0 and sort last.
            default:
                ret = 0;
                break;
            }

            return ret;
        }

    }
}
