package com.sonyericsson.video.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * LinearLayout which can notify visibility change.
 */
public class VisibilityChangeNotifiableLinearLayout extends LinearLayout {
    /**
     * Holds no nulls and no duplicates; see addVisibilityChangeListener.
     */
    private final List<IVisibilityChangeListener> mListeners = new ArrayList<IVisibilityChangeListener>();

    /**
     * Provides the interface for receiving visibility changed callback.
     */
    public interface IVisibilityChangeListener {
        /**
         * Notifies visibility changed event.
         *
         * @param visibility current visibility type.
         * @see View#VISIBLE
         * @see View#INVISIBLE
         * @see View#GONE
         */
        void onVisibilityChanged(int visibility);
    }

    /**
     * Constructor.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     */
    public VisibilityChangeNotifiableLinearLayout(final Context context) {
        super(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public VisibilityChangeNotifiableLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version allows overriding the
     * default style of 0.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *        will be applied (beyond what is included in the theme). This may
     *        either be an attribute resource, whose value will be retrieved
     *        from the current theme, or an explicit style resource.
     */
    public VisibilityChangeNotifiableLinearLayout(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version allows specifying a
     * custom style.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr The default style to apply to this view. If 0, no
     *        style will be applied (beyond what is included in the theme). This
     *        may either be an attribute resource, whose value will be retrieved
     *        from the current theme, or an explicit style resource.
     * @param defStyleRes A resource identifier of a style resource that
     *        supplies default values for the view.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VisibilityChangeNotifiableLinearLayout(final Context context, final AttributeSet attrs,
            final int defStyleAttr, final int defStyleRes) {
        // This superclass constructor exists only from API 21.
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVisibility(final int visibility) {
        // Must be read before super.setVisibility, which changes what getVisibility returns.
        boolean isVisibilityChanged = getVisibility() != visibility;
        super.setVisibility(visibility);
        // Listeners run after the change, and only when the value actually differs; setting the
        // same visibility again notifies no one.
        if (isVisibilityChanged) {
            // The list is iterated directly, so a listener must not add or remove listeners from
            // inside the callback.
            for (IVisibilityChangeListener listener : mListeners) {
                listener.onVisibilityChanged(visibility);
            }
        }
    }

    /**
     * Adds visibility change listener.
     *
     * @param listener visibility change listener.
     */
    public void addVisibilityChangeListener(IVisibilityChangeListener listener) {
        // Null and already registered listeners, as judged by equals, are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes visibility change listener.
     *
     * @param listener visibility change listener.
     */
    public void removeVisibilityChangeListener(IVisibilityChangeListener listener) {
        if (listener != null) {
            // Removing a listener that was never added does nothing.
            mListeners.remove(listener);
        }
    }
}
