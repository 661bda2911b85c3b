package com.draratro.snei.vu;

/**
 * This class contains intent actions and extras for the Video Unlimited
 * application.
 */
public final class VideoUnlimitedIntent {

    /**
     * Holds constants only, and the private constructor keeps it from being instantiated. The
     * EXTRA_ keys are bare names, so senders and receivers must use these exact strings.
     */
    private VideoUnlimitedIntent() {
    }

    /**
     * Key for the version of the Video Unlimited intent API.
     */
    public static final String VERSION = "com.draratro.snei.vu.api.intent.VERSION";

    /**
     * This action will launch the Video Unlimited item detail page.
     */
    public static final String ACTION_SHOW_DETAIL = "com.draratro.snei.vu.action.SHOW_DETAIL";

    /**
     * Indicates product id of the item.
     */
    public static final String EXTRA_PRODUCT_ID = "PRODUCT_ID";

    /**
     * Indicates SKU id of the item.
     */
    public static final String EXTRA_SKU_ID = "SKU_ID";

    /**
     * This action will launch the Video Unlimited purchase page.
     */
    public static final String ACTION_PURCHASE = "com.draratro.snei.vu.action.PURCHASE";

    /**
     * Indicates price of the SKU.
     */
    public static final String EXTRA_PRICE = "PRICE";
}
