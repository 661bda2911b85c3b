/*
 * Builds one PreferenceAdapter for each subtitle option: pen size, foreground, background and edge
 * colour, font, and edge type. Each is an anonymous subclass wired the same way. The initial
 * selection is read from the current SubtitleSetting in UserSetting, and each row's text comes
 * from SubtitleSettingTextConverter. A selection is written back asynchronously under the option's
 * own preference key, and buildChangedSettingWithItem derives a setting with only that option
 * replaced. Colour adapters also draw a swatch per row through setColorCircleOnItem, and the font
 * adapter shows each row in its own typeface.
 */
package com.sonyericsson.video.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.SubtitleConstants.Color;
import com.sonyericsson.video.common.SubtitleConstants.EdgeType;
import com.sonyericsson.video.common.SubtitleConstants.Font;
import com.sonyericsson.video.common.SubtitleConstants.PenSize;
import com.sonyericsson.video.common.SubtitleSetting;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.settings.SubtitleSettingItemFragment.PreferenceAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This factory is used for create PreferenceAdapter for setting items.
 */
final class SubtitleSettingAdapterFactory {

    /**
     * The list is copied into an ArrayList because the list from Arrays.asList is fixed-size and
     * would throw UnsupportedOperationException on remove. With NONE removed, the foreground and
     * edge colour adapters offer no "none" row, while the background adapter gets every value.
     * Both adapters that use this list receive the same instance.
     */
    private static final List<Color> COLOR_LIST_WITHOUT_NONE = new ArrayList<Color>(
            Arrays.asList(Color.values()));
    static {
        COLOR_LIST_WITHOUT_NONE.remove(Color.NONE);
    }

    /**
     * Holds only static factory methods, so it is never instantiated.
     */
    private SubtitleSettingAdapterFactory() {
    }

    /**
     * Lists every PenSize in declaration order and saves selections under subtitle_pensize.
     */
    static PreferenceAdapter<PenSize> createAdapterForPenSize(final Context context){
        return new PreferenceAdapter<PenSize>(context, R.layout.subtitle_settings_single_choice_listitem,
                Arrays.asList(PenSize.values())) {

            @Override
            void onItemSelected(PenSize selItem) {
                UserSetting.getInstance(context).writePenSizeAsync("subtitle_pensize", selItem);
            }

            @Override
            PenSize getInitialSelectedItem() {
                return UserSetting.getInstance(context).getSubtitleSetting().getPenSize();
            }

            @Override
            String getItemText(Context context, PenSize item) {
                return SubtitleSettingTextConverter.getPenSizeText(context, item);
            }

            @Override
            SubtitleSetting buildChangedSettingWithItem(SubtitleSetting baseSetting,
                    PenSize selItem) {
                // Only the pen size differs from baseSetting; every other field carries over
                // through the builder.
                return baseSetting.buildUpon().setPenSize(selItem).build();
            }

        };
    }

    /**
     * Foreground colour rows come from the list without NONE, and selections are saved under
     * subtitle_fg_color.
     */
    static PreferenceAdapter<Color> createAdapterForFgColor(final Context context){
        return new PreferenceAdapter<Color>(context, R.layout.subtitle_setting_color_listitem,
                COLOR_LIST_WITHOUT_NONE) {

            @Override
            void onItemSelected(Color selItem) {
                UserSetting.getInstance(context).writeColorAsync("subtitle_fg_color", selItem);
            }

            @Override
            Color getInitialSelectedItem() {
                return UserSetting.getInstance(context).getSubtitleSetting().getFgColor();
            }

            @Override
            String getItemText(Context context, Color item) {
                return SubtitleSettingTextConverter.getColorText(context, item);
            }

            @Override
            void onViewBound(View bindingView, Color item) {
                // The superclass binding runs first, then the swatch is coloured for this row's
                // item.
                super.onViewBound(bindingView, item);
                setColorCircleOnItem(bindingView, R.id.row_select_item_shape, item);
            }

            @Override
            SubtitleSetting buildChangedSettingWithItem(
                    SubtitleSetting baseSetting, Color selItem) {
                return baseSetting.buildUpon().setFgColor(selItem).build();
            }

        };
    }

    /**
     * Background colour is the only colour option that includes NONE, and selecting it shows the
     * none shape instead of a swatch.
     */
    static PreferenceAdapter<Color> createAdapterForBgColor(final Context context){
        return new PreferenceAdapter<Color>(context, R.layout.subtitle_setting_color_listitem,
                Arrays.asList(Color.values())) {

            @Override
            void onItemSelected(Color selItem) {
                UserSetting.getInstance(context).writeColorAsync("subtitle_bg_color", selItem);
            }

            @Override
            Color getInitialSelectedItem() {
                return UserSetting.getInstance(context).getSubtitleSetting().getBgColor();
            }

            @Override
            String getItemText(Context context, Color item) {
                return SubtitleSettingTextConverter.getColorText(context, item);
            }

            @Override
            void onViewBound(View bindingView, Color item) {
                super.onViewBound(bindingView, item);
                setColorCircleOnItem(bindingView, R.id.row_select_item_shape, item);
            }

            @Override
            SubtitleSetting buildChangedSettingWithItem(
                    SubtitleSetting baseSetting, Color selItem) {
                return baseSetting.buildUpon().setBgColor(selItem).build();
            }

        };
    }

    /**
     * Font rows list every Font value, and selections are saved under subtitle_font.
     */
    static PreferenceAdapter<Font> createFontAdapter(final Context context){
        return new PreferenceAdapter<Font>(context, R.layout.subtitle_settings_single_choice_listitem,
                Arrays.asList(Font.values())) {

            @Override
            void onItemSelected(Font selItem) {
                UserSetting.getInstance(context).writeFontAsync("subtitle_font", selItem);
            }

            @Override
            Font getInitialSelectedItem() {
                return UserSetting.getInstance(context).getSubtitleSetting().getFont();
            }

            @Override
            String getItemText(Context context, Font item) {
                return SubtitleSettingTextConverter.getFontText(context, item);
            }

            @Override
            SubtitleSetting buildChangedSettingWithItem(
                    SubtitleSetting baseSetting, Font selItem) {
                return baseSetting.buildUpon().setFont(selItem).build();
            }

            // Each row previews its own font, so the list shows how each choice will look.
            @Override
            void onViewBound(View bindingView, Font item) {
                super.onViewBound(bindingView, item);
                TextView text = ((TextView)bindingView.findViewById(android.R.id.text1));
                if (!Font.DEFAULT.equals(item)) {
                    // Loads the typeface from the app assets at fonts/ plus the item's mFileName
                    // on every bind. For example, a file name of x.ttf resolves to fonts/x.ttf.
                    Typeface tf = Typeface.createFromAsset(bindingView.getContext().getAssets(),
                            "fonts/"+ item.mFileName);
                    text.setTypeface(tf);
                } else {
                    // DEFAULT resets the text to the normal default typeface, so a row view that
                    // earlier showed another font does not keep it.
                    text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }

        };
    }

    /**
     * Edge types list every value, including NONE, and selections are saved under
     * subtitle_edge_type.
     */
    static PreferenceAdapter<EdgeType> createAdapterForEdgeType(final Context context){
        return new PreferenceAdapter<EdgeType>(context, R.layout.subtitle_settings_single_choice_listitem,
                Arrays.asList(EdgeType.values())) {

            @Override
            void onItemSelected(EdgeType selItem) {
                UserSetting.getInstance(context).writeEdgeTypeAsync("subtitle_edge_type", selItem);
            }

            @Override
            EdgeType getInitialSelectedItem() {
                return UserSetting.getInstance(context).getSubtitleSetting().getEdgeType();
            }

            @Override
            String getItemText(Context context, EdgeType item) {
                return SubtitleSettingTextConverter.getEdgeTypeText(context, item);
            }

            @Override
            SubtitleSetting buildChangedSettingWithItem(
                    SubtitleSetting baseSetting, EdgeType selItem) {
                return baseSetting.buildUpon().setEdgeType(selItem).build();
            }

        };
    }

    /**
     * Edge colour, like foreground colour, omits NONE, and selections are saved under
     * subtitle_edge_color.
     */
    static PreferenceAdapter<Color> createAdapterForEdgeColor(final Context context){
        return new PreferenceAdapter<Color>(context, R.layout.subtitle_setting_color_listitem,
                COLOR_LIST_WITHOUT_NONE) {

            @Override
            void onItemSelected(Color selItem) {
                UserSetting.getInstance(context).writeColorAsync("subtitle_edge_color", selItem);
            }

            @Override
            Color getInitialSelectedItem() {
                return UserSetting.getInstance(context).getSubtitleSetting().getEdgeColor();
            }

            @Override
            String getItemText(Context context, Color item) {
                return SubtitleSettingTextConverter.getColorText(context, item);
            }

            @Override
            void onViewBound(View bindingView, Color item) {
                super.onViewBound(bindingView, item);
                setColorCircleOnItem(bindingView, R.id.row_select_item_shape, item);
            }

            @Override
            SubtitleSetting buildChangedSettingWithItem(
                    SubtitleSetting baseSetting, Color selItem) {
                return baseSetting.buildUpon().setEdgeColor(selItem).build();
            }

        };
    }

    /**
     * Draws the colour swatch for one row. Nothing changes unless the row has both the swatch view
     * with id shapeRes and the none shape. For NONE, only the none shape is shown; otherwise the
     * swatch is filled with the item's mValue.
     */
    private static void setColorCircleOnItem(View root, int shapeRes, Color color) {
        View colorView  = root.findViewById(shapeRes);
        View noneView = root.findViewById(R.id.row_select_none_item_shape);
        if(colorView != null && noneView != null) {
            // mutate gives this view its own drawable state, so setting the colour does not
            // recolour other views that share the same background drawable.
            GradientDrawable gd = ((GradientDrawable)colorView.getBackground().mutate());
            if(Color.NONE.equals(color)) {
                // Both visibilities are set in each branch, so a row that switches between NONE
                // and a real colour ends in a consistent state.
                noneView.setVisibility(View.VISIBLE);
                colorView.setVisibility(View.GONE);
            } else {
                noneView.setVisibility(View.GONE);
                gd.setColor(color.mValue);
                colorView.setBackground(gd.mutate());
                colorView.setVisibility(View.VISIBLE);
            }
        }
    }

}
