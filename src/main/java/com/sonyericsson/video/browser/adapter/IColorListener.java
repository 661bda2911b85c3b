package com.sonyericsson.video.browser.adapter;

import com.sonyericsson.video.widget.ColorPicker;

/**
 * Listener for coloring on library Views.
 */
public interface IColorListener {

    /**
     * Notify that the color of the View has been successfully retrieved.
     * @param uriStr uri string associated with the View
     * @param colorHolder ColorHolder containing the color retrieved.
     * @param isDarkColor true if the retrieved color is regarded dark color, otherwise false
     */
    void onColorLoaded(String uriStr, ColorPicker.ColorHolder colorHolder, boolean isDarkColor);
}
