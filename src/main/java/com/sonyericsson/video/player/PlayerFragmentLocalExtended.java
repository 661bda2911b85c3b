/*
 * Adds a poster image with a series or movie cover overlay to the local player. newInstance puts
 * the title, work type and poster URL into the fragment arguments. onViewCreated reads them back,
 * shows the poster and overlay, and sets the title. It then creates a bitmap manager and loads the
 * poster from the URL when one was given. Without a URL, loading waits until onReadyToPlay, which
 * uses the video's own path and MIME type. Touches on the overlay are consumed. onDestroyView
 * detaches that listener and releases the bitmap manager.
 */
package com.sonyericsson.video.player;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.prirevik.album.BitmapLoaderOptions;
import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.BitmapManager;
import com.sonyericsson.video.common.VideoFragment;
import com.sonyericsson.video.metadata.provider.Work;
import com.sonyericsson.video.player.controller.VideoData;

/**
 * This class is an extension of the PlayerFragmentLocal.
 */
public class PlayerFragmentLocalExtended extends PlayerFragmentLocal implements View.OnTouchListener {

    /**
     * Factory method for the player view.
     *
     * @param title The title of the video.
     * @param type The type of the video.
     * @param posterUrl The url to the poster image.
     * @return The player fragment view.
     */
    public static VideoFragment newInstance(String title, int type, String posterUrl) {
        PlayerFragmentLocalExtended fragmentInstance = new PlayerFragmentLocalExtended();

        /* Send data to the fragment. */
        Bundle args = new Bundle();
        // These values are read back in onViewCreated, where the type is compared with
        // Work.TYPE_SERIES to choose the overlay art and the series flag passed to the loader.
        args.putString(BUNDLE_TITLE, title);
        args.putInt(BUNDLE_TYPE, type);
        args.putString(BUNDLE_POSTER_PATH, posterUrl);
        fragmentInstance.setArguments(args);
        return fragmentInstance;
    }

    /**
     * The Log cat TAG.
     */
    static final String LOG_TAG = "PlayerFragmentLocalExtended";

    /**
     * The local fragment tag.
     */
    public static final String FRAGMENT_TAG = "PlayerFragmentLocalExtended";

    static final String BUNDLE_TITLE = "title";
    static final String BUNDLE_TYPE = "type";
    static final String BUNDLE_POSTER_PATH = "posterpath";

    private ImageView mVideoPoster;
    private boolean mIsSeries;
    private String mPosterPath;
    private BitmapManager mBitmapManager;
    private int mPosterWidth;
    private int mPosterHeight;
    private BitmapLoaderOptions mBitmapOptions;
    private ImageView mPosterOverlay;

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);

        Resources resources = getResources();

        mPosterWidth = resources
                            .getDimensionPixelSize(R.dimen.player_poster_width);
        mPosterHeight = resources.
                            getDimensionPixelSize(R.dimen.player_poster_height);

        mVideoPoster = (ImageView)itemView.findViewById(R.id.video_poster);
        mVideoPoster.setVisibility(View.VISIBLE);
        // The poster is raised above sibling views, and then the overlay below is raised above the
        // poster.
        mVideoPoster.bringToFront();

        mPosterOverlay = (ImageView)itemView.findViewById(R.id.video_poster_overlay);
        int type = getArguments().getInt(BUNDLE_TYPE);
        mIsSeries = (type == Work.TYPE_SERIES);
        int drawable;
        if (mIsSeries) {
            drawable = R.drawable.playview_series_cover;
        } else {
            drawable = R.drawable.playview_movie_cover;
        }
        mPosterOverlay.setImageResource(drawable);
        mPosterOverlay.setVisibility(View.VISIBLE);
        mPosterOverlay.bringToFront();
        // onTouch consumes every touch on the overlay.
        mPosterOverlay.setOnTouchListener(this);
        String title = getArguments().getString(BUNDLE_TITLE);
        // This is set before onReadyToPlay, so the parent keeps this title instead of the video
        // data's title unless this one is empty.
        mVideoTitle.setText(title);

        mPosterPath = getArguments().getString(BUNDLE_POSTER_PATH);

        // A new manager is created for each view; onReadyToPlay uses it and onDestroyView releases
        // it.
        mBitmapManager = new BitmapManager(getActivity().getApplicationContext(), new Handler());

        // With a poster URL the image loads now with a JPEG MIME type; otherwise loading is left
        // to onReadyToPlay.
        if (mPosterPath != null) {
            mBitmapOptions = new BitmapLoaderOptions.Builder(mPosterWidth, mPosterHeight)
                    .setBoxFit(false, true, false).build();

            mBitmapManager.setBitmap(-1, -1, mIsSeries, true, mPosterPath, mVideoPoster, null,
                    false, true, false, mBitmapOptions, "image/jpeg");
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
        super.onProgressChanged(seekBar, progress, fromuser);
    }

    @Override
    public void onProgressUpdated(int progress) {
        super.onProgressUpdated(progress);
    }

    @Override
    public void onReadyToPlay(VideoData videoData, boolean isPlaying) {
        super.onReadyToPlay(videoData, isPlaying);

        // Only when no poster URL was given, the image is loaded from mVideoUri's path, at the
        // same poster size and with the video's MIME type.
        if (mPosterPath == null) {
            mBitmapOptions = new BitmapLoaderOptions.Builder(mPosterWidth, mPosterHeight)
                    .setBoxFit(false, true, false).build();

            mBitmapManager.setBitmap(-1, -1, mIsSeries, true, mVideoUri.getPath(),
                    mVideoPoster, null, false, true, false, mBitmapOptions,
                    videoData.getMimeType());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mPosterOverlay) {
            // Returning true consumes the event, so a touch on the overlay skips the parent's
            // touch handling.
            return true;
        }
        return super.onTouch(v, event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is cleared after super, and the bitmap manager, set up in onViewCreated, is
        // released last.
        if (mPosterOverlay != null) {
            mPosterOverlay.setOnTouchListener(null);
        }
        mBitmapManager.release();
    }
}
