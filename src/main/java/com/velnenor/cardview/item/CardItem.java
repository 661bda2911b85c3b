/*
 * Read-only contract for one card entry: position, MIME type, data, titles and subtexts for card
 * and list display, view type, progress and its view.
 */
package com.velnenor.cardview.item;

import android.content.Context;
import android.view.View;

public interface CardItem {
    int getPosition();
    String getMimeType();
    String getData();
    CharSequence getTitle();
    CharSequence getTitle2();
    CharSequence getSubText1();
    CharSequence getSubText1ForList();
    CharSequence getSubText2();
    CharSequence getSubText2ForList();
    int getItemViewType();
    int getProgress();
    View getView(Context context);
}
