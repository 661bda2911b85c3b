package com.sonyericsson.video.dlna;

import android.content.Context;
import android.util.Log;

import com.sonyericsson.dlna.DlnaFactory;
import com.sonyericsson.dlna.DlnaRendererManager;

/**
 * This class tracks the availability of DLNA renderers.
 */
public class DlnaRendererManagerWrapper {

    static final String LOG_TAG = "DlnaRendererManagerWrapper";

    /**
     * Set once, when the class loads. It stays false if the DLNA library is absent.
     */
    private static boolean sIsDlnaAvailable;

    private DlnaRendererManager mDlnaRendererManager = null;

    private DlnaRendererListener mDlnaRendererListener = null;

    OnAvailableListener mAvailableListener = null;

    /**
     * Stays 0 until the first renderer count callback arrives.
     */
    private int mNbOfRenderers = 0;

    static {
        try {
            // Probes whether the DLNA library is present. If it is missing, every instance method
            // becomes a no-op.
            Class.forName("com.sonyericsson.dlna.DlnaFactory");
            sIsDlnaAvailable = true;
        } catch (Exception e) {
            Log.e("SemcVideoPlayer", "DlnaRendererManagerWrapper Couldn't start dlna!", e);
        }
    }

    /**
     * Listener interface for this class.
     */
    public interface OnAvailableListener {
        /**
         * This will be triggered when there are changes in dlna availability.
         * @param total number of available dlnaRenderers
         */
        void onAvailabilityChanged(int total);
    }


    /**
     * Constructor for this class.
     * @param context An context to be used for DlnaRendererManager
     * @param listener AvailabilityListener
     */
    public DlnaRendererManagerWrapper(Context context, OnAvailableListener listener) {
        // When DLNA is unavailable, the manager, renderer listener and availability listener all
        // stay null, and the renderer count stays 0.
        if (sIsDlnaAvailable) {
            mAvailableListener = listener;
            mDlnaRendererManager = DlnaFactory.createDlnaRendererManager(context);
            mDlnaRendererListener = new DlnaRendererListener();
        }
    }

    /**
     * Dlna availability interface.
     * @return nbOfRenderer.
     */
    public int getNbOfRenderers() {
        return mNbOfRenderers;
    }

    /**
     * Adds registration to dlna.
     *
     */
    public void addDlnaRendererListener() {
        // Does nothing without the DLNA library. Each add should be paired with
        // removeDlnaRendererListener so the listener does not stay registered.
        if (mDlnaRendererManager != null) {
            mDlnaRendererManager.addDlnaRendererListener(mDlnaRendererListener);
        }
    }

    /**
     * Removes registration from dlna.
     */
    public void removeDlnaRendererListener() {
        if (mDlnaRendererManager != null) {
            mDlnaRendererManager.removeDlnaRendererListener(mDlnaRendererListener);
        }
    }

    /**
     * Listener for DlnaRendererManager.
     */
    class DlnaRendererListener implements DlnaRendererManager.IDlnaRendererListener {

        /**
         * The callback method that will report changes to the client for dlna
         * availability.
         * @param nbOfRenderer The new number of renderers in the network.
         */
        public void onRendererCountChanged(int nbOfRenderer) {
            // The count is stored only when an availability listener exists. Otherwise
            // getNbOfRenderers keeps its previous value.
            if (mAvailableListener != null) {
                mNbOfRenderers = nbOfRenderer;
                mAvailableListener.onAvailabilityChanged(nbOfRenderer);
            }
        }
    }
}
