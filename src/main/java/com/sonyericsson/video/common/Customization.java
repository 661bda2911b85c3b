package com.sonyericsson.video.common;

/**
 * This class includes methods to give platform-dependent
 * information about customization options.
 */
public final class Customization extends CustomizationBase {
    /**
     * No instances; only the static methods inherited from CustomizationBase are available.
     */
    private Customization() {
    }
}
