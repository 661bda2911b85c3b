package com.sonyericsson.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * BrowserAdapter is an abstract class which provides interface required in Browser fragment.
 */
public abstract class BrowserAdapter extends CursorAdapter {
    /**
     * Notification iterates these lists directly, so a listener must not register or unregister
     * from inside its callback. Registering the same listener twice has no effect, so each
     * listener is notified once per event.
     */
    private final List<LoaderListener> mLoaderListeners
            = new ArrayList<LoaderListener>();
    private final List<ImageLoadFailListener> mImageLoadFailListeners
            = new ArrayList<BrowserAdapter.ImageLoadFailListener>();

    /**
     * Abstract method to set adapter to the grid.
     */
    public abstract void init();

    /**
     * Abstract method to release resources.<br>
     * This method must be called on detached or destroyed.
     */
    public abstract void destroy();

    /**
     * Create new view and return it.
     *
     * @param layoutInflater used to create view.
     * @return created view.
     */
    public abstract View getRowView(LayoutInflater layoutInflater);

    /**
     * Return the number of columns.
     * @return number of columns.
     */
    public abstract int getNumOfColumns();

    /**
     * Return the containar of given view.
     * @param view to get container.
     * @return container of given view. return null if given view has no container.
     */
    public abstract LinearLayout findContainer(View view);

    /** Return the ideal span between two different items.
     * @return ideal span between two different items.
     */
    public int getSpanBetweenItems() {
        // Subclasses that do not override this report no span.
        return 0;
    }

    /**
     * The default implementation do nothing.
     *
     * @param maxNumOfItems is the maximum number of items which can be added to
     *        adapter from cursor.
     */
    public void setMaxNumOfItems(int maxNumOfItems) {
    }

    /**
     * The default implementation return -1.
     *
     * @return maximum number of items which can be added to adapter from cursor.
     */
    public int getMaxNumOfItems() {
        // Subclasses that do not override the max-items pair keep reporting -1, because
        // setMaxNumOfItems stores nothing by default.
        return -1;
    }

    /**
     * @param listener the listener which will be notified when this adapter is load finished.
     * This listener is called every load finished.
     *
     * @see BrowserAdapter#notifyLoadFinished()
     * @see BrowserAdapter#unregisterLoaderListener(BrowserAdapter.LoaderListener)
     * @see BrowserAdapter#unregisterAllLoaderListener()
     */
    public void registerLoaderListener(LoaderListener listener) {
        if (!mLoaderListeners.contains(listener)) {
            mLoaderListeners.add(listener);
        }
    }

    /** UnRegister ImageLoadFailListener.
     * @see BrowserAdapter#registerImageLoadFailListener(ImageLoadFailListener)
     * @param listener which listens ImageLoadFail.
     */
    public void unregisterImageLoadFailListener(ImageLoadFailListener listener) {
        // Removing a listener that was never registered does nothing.
        mImageLoadFailListeners.remove(listener);
    }

    /** UnRegister all ImageLoadFailListener.
     */
    public void unregisterAllImageLoadFailListener() {
        // This only drops the listeners; the adapter's cursor and images are untouched.
        mImageLoadFailListeners.clear();
    }

    /** Register ImageLoadFailListener.
     * @see BrowserAdapter#unregisterImageLoadFailListener(ImageLoadFailListener)
     * @param listener which listens ImageLoadFail.
     */
    public void registerImageLoadFailListener(ImageLoadFailListener listener) {
        if (!mImageLoadFailListeners.contains(listener)) {
            mImageLoadFailListeners.add(listener);
        }
    }

    /**
     * @param listener the listener to unregister.
     *
     * @see BrowserAdapter#registerLoaderListener(BrowserAdapter.LoaderListener)
     * @see BrowserAdapter#unregisterAllLoaderListener()
     */
    public void unregisterLoaderListener(LoaderListener listener) {
        mLoaderListeners.remove(listener);
    }

    /**
     * Unregister all LoaderListeners.
     *
     * @see BrowserAdapter#registerLoaderListener(BrowserAdapter.LoaderListener)
     * @see BrowserAdapter#unregisterLoaderListener(BrowserAdapter.LoaderListener)
     */
    public void unregisterAllLoaderListener() {
        mLoaderListeners.clear();
    }

    /**
     * Notify loader finished to all LoaderListeners.
     *
     * @see BrowserAdapter#registerLoaderListener(BrowserAdapter.LoaderListener)
     */
    public void notifyLoadFinished() {
        // Listeners are called in registration order, on the calling thread.
        for (LoaderListener listener : mLoaderListeners) {
            listener.onLoadFinished(this);
        }
    }

    /** Notify all ImageLoadFailListeners that an image could not be loaded.
     *  @param position index of the item whose image failed to load.
     */
    public void notifyImageLoadFailed(int position) {
        // position is passed through as given; no range check is made here.
        for (ImageLoadFailListener listener : mImageLoadFailListeners) {
            listener.onImageInvalid(this, position);
        }
    }

    /**
     * You can get the representative bitmap like ArtWork or Thumbnail.
     *
     * @param view need to get container and bitmap.
     * @return the representative bitmap.
     */
    public Bitmap getRepresentativeBitmap(View view) {
        // Callers must handle null, which is what every subclass without an override returns.
        return null;
    }

    /**
     * Construct a CursorAdapter which registers a ContentObserver
     * on the cursor to monitor changes to its content.
     *
     * @param context The context
     */
    public BrowserAdapter(Context context) {
        // The adapter starts without a cursor. FLAG_REGISTER_CONTENT_OBSERVER makes CursorAdapter
        // observe each cursor set later, so its content changes reach onContentChanged.
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
    }

    /**
     * Listener which is called when the loader is load finished.
     */
    public interface LoaderListener {
        /**
         * This method is called when the load of a cursor adapter is finished.
         * @param adapter the adapter whose load finished.
         */
        void onLoadFinished(BrowserAdapter adapter);
    }

    /** Listener which is called when an image could not be loaded.
     */
    public interface ImageLoadFailListener {
        /** Called when the image of an item could not be loaded.
         * @param adapter the adapter in which loading failed.
         * @param pos index of the item which could not be loaded.
         */
        void onImageInvalid(BrowserAdapter adapter, int pos);
    }
}
