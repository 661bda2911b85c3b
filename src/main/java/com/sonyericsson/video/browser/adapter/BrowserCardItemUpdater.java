/*
 * Keeps browser card views in step with download progress. Attached cards are tracked by the
 * item's data string, and each download callback builds or reuses a per-URI
 * BrowserCardItemUpdateInfo that records overridden texts, icons, intents and the context menu.
 * update() stores that info and pushes it into whichever panels the attached card has. Because
 * stored info outlives detaching, the updateXxxPanel methods can reapply it when a view is
 * rebound. Color callbacks tint the thumbnail and panels from a ColorPicker.ColorHolder cached on
 * the item, and destroy() empties both maps.
 */
package com.sonyericsson.video.browser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.IBrowserItemUpdateListener;
import com.sonyericsson.video.browser.provider.BrowserContextMenuInfo;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.download.DownloadStatus;
import com.sonyericsson.video.download.IDownloadStatusListener;
import com.sonyericsson.video.player.PlayerIntentFactory;
import com.sonyericsson.video.widget.ColorPicker;
import com.velnenor.cardview.CardView;
import com.velnenor.cardview.item.CardImageView;
import com.velnenor.cardview.item.CardItem;
import com.velnenor.cardview.item.CardItemView;
import com.velnenor.cardview.item.DrawableSource;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The updater for browser card items while downloads are in process.
 *
 */
public class BrowserCardItemUpdater
implements
        CardView.OnItemAttachStateChangeListener,
        IDownloadStatusListener,
        IBrowserItemUpdateListener,
        IColorListener {

    /**
     * Supplies string resources, and its context menu is closed when a download completes or is
     * canceled.
     */
    private final Activity mActivity;

    /**
     * In list mode the side panel reads the *_for_list fields, the second status icon is stored
     * under its list variant, and setColor does nothing.
     */
    private final boolean mIsListMode;

    /**
     * Localized suffix appended after every progress number; it is read once, at construction.
     */
    private final String mPercentString;

    /**
     * Attached cards keyed by the item's data string. Download callbacks look cards up by download
     * URI, so the two must be equal for a card to update live. Entries are added on attach,
     * removed on detach and all dropped by clearView.
     */
    private final Map<String, ViewHolder> mItemViewMap = new HashMap<String, ViewHolder>();

    /**
     * May stay null, in which case dismissPopupMenu does nothing.
     */
    private BrowserPopupMenuController mBrowserPopupMenuController;

    /**
     * Pending overrides per URI. Entries survive detaching so a rebound card still shows download
     * state. Completion and cancel remove them, while error and progress keep them.
     */
    private final Map<String, BrowserCardItemUpdateInfo> mUpdateInfoMap =
            new HashMap<String, BrowserCardItemUpdateInfo>();

    /**
     * Constructs a new BrowserCardItemUpdater.
     *
     * @param activity The Activity.
     * @param listMode The flag of list mode.
     */
    BrowserCardItemUpdater(Activity activity, boolean listMode) {
        // The constructor reads resources from the activity right away, so a null activity is
        // rejected here.
        if (activity == null) {
            throw new IllegalArgumentException("Parameter should not be null.");

        }
        mActivity = activity;
        mIsListMode = listMode;
        mPercentString = mActivity.getResources().getString(R.string.mv_percent_txt);
    }

    /**
     * Forgets views and stored info, so later callbacks start from empty update info.
     */
    void destroy() {
        clearView();
        mUpdateInfoMap.clear();
    }

    @Override
    public void onAttached(CardView parent, View item, Object data) {
        // The data must be a BrowserCardItem, because the cast below throws ClassCastException for
        // any other type.
        if (item == null || data == null) {
            throw new IllegalArgumentException("Parameter should not be null.");

        }
        BrowserCardItem cardItem = (BrowserCardItem)data;
        // Attaching again with the same data string replaces the older holder, so only the latest
        // view receives updates.
        mItemViewMap.put(cardItem.getData(), new ViewHolder(item, cardItem));

    }

    @Override
    public void onDetached(CardView parent, View item, Object data) {
        // Null data is ignored. Only the key is needed, so the cast is to CardItem rather than
        // BrowserCardItem.
        if (data != null) {
            CardItem cardItem = (CardItem)data;
            mItemViewMap.remove(cardItem.getData());
        }
    }

    @Override
    public void onStarted(DownloadStatus downloadStatus) {
        // Starts from fresh info, discarding anything stored for this URI by an earlier download.
        BrowserCardItemUpdateInfo updateInfo = new BrowserCardItemUpdateInfo();
        setDownloadStartedStateUpdateInfo(downloadStatus, updateInfo);

        update(downloadStatus.getUri(), updateInfo);
    }

    @Override
    public void onProgressUpdated(DownloadStatus downloadStatus) {
        // Reuses stored info so fields set earlier and not touched here, such as the thumbnail
        // overlay and thumbnail intent, stay in effect.
        BrowserCardItemUpdateInfo updateInfo =
                mUpdateInfoMap.get(downloadStatus.getUri());
        if (updateInfo == null) {
            updateInfo = new BrowserCardItemUpdateInfo();
        }

        // Both conditions must hold. A ready-to-play status without a progressive intent still
        // takes the percent-text branch.
        if (downloadStatus.isReadyToPlay()
                && downloadStatus.getProgDLIntent() != null) {
            // setProductId copies the product id extra from the attached item's intent into the
            // progressive intent, and does nothing when no card is attached for the URI.
            setReadyToWatchStateUpdateInfo(updateInfo, downloadStatus);
            //call setProductId method at downloading status.
            setProductId(downloadStatus.getUri(), downloadStatus.getProgDLIntent());
        } else {
            // With status text "Downloading", 512 of 1024 bytes and a percent string of "%", this
            // yields "Downloading 50%". Empty status text yields just "50%".
            String downloading = null;
            if (!TextUtils.isEmpty(downloadStatus.getStatusText())) {
                downloading = downloadStatus.getStatusText() + " "
                        + calcProgress(downloadStatus.getDownloadedSize(), downloadStatus.getTotalSize())
                        + mPercentString;
            } else {
                downloading = calcProgress(downloadStatus.getDownloadedSize(), downloadStatus.getTotalSize())
                        + mPercentString;
            }

            setDownloadingStateUpdateInfo(downloadStatus, updateInfo, downloading);
        }

        // The downloading branch already sets the title, so this call matters for the
        // ready-to-watch branch. There it recolors the original title with the status's title
        // color.
        updateTitle(updateInfo, downloadStatus);
        // update() stores the info even when no card is attached, so a later rebind still shows
        // it.
        update(downloadStatus.getUri(), updateInfo);
    }

    @Override
    public void onCompleted(DownloadStatus downloadStatus) {
        BrowserCardItemUpdateInfo updateInfo = mUpdateInfoMap.get(downloadStatus.getUri());
        if (updateInfo == null) {
            updateInfo = new BrowserCardItemUpdateInfo();
        }

        // The original item is known only while its card is attached. Without it, the title and
        // sub text 1 are not restored.
        ViewHolder holder = mItemViewMap.get(downloadStatus.getUri());
        BrowserCardItem originalItem = null;
        if (holder != null) {
            originalItem = holder.getItem();
        }

        if (originalItem != null) {
            restoreTitleAndSubText1(updateInfo, downloadStatus, originalItem);
        }

        // Applied after the restore, so the status text, when present, and the indicator icon win
        // over restored values.
        setCompleteStateUpdateInfo(updateInfo, downloadStatus);

        // The view is updated before the entry is removed, so the current card shows the completed
        // state. A later rebind then falls back to the item's own data.
        update(downloadStatus.getUri(), updateInfo);

        mUpdateInfoMap.remove(downloadStatus.getUri());
        // Closes menus that may still offer the cancel-download entry for this download.
        mActivity.closeContextMenu();
        dismissPopupMenu();
    }

    @Override
    public void onCanceled(DownloadStatus downloadStatus) {
        BrowserCardItemUpdateInfo updateInfo = mUpdateInfoMap.get(downloadStatus.getUri());
        if (updateInfo == null) {
            updateInfo = new BrowserCardItemUpdateInfo();
        }

        ViewHolder holder = mItemViewMap.get(downloadStatus.getUri());
        BrowserCardItem originalItem = null;
        if (holder != null) {
            originalItem = holder.getItem();
        }
        // Without an attached card, setDefaultStateUpdateInfo changes nothing, so the stored
        // download-state info is applied once more and then removed.
        setDefaultStateUpdateInfo(updateInfo, originalItem);

        update(downloadStatus.getUri(), updateInfo);

        mUpdateInfoMap.remove(downloadStatus.getUri());

        mActivity.closeContextMenu();
        dismissPopupMenu();

    }

    @Override
    public void onError(DownloadStatus downloadStatus) {
        // Unlike completion and cancel, the error info stays in mUpdateInfoMap and the context
        // menu is left open. Only the popup menu is dismissed.
        BrowserCardItemUpdateInfo updateInfo = mUpdateInfoMap.get(downloadStatus.getUri());
        if (updateInfo == null) {
            updateInfo = new BrowserCardItemUpdateInfo();
        }

        ViewHolder holder = mItemViewMap.get(downloadStatus.getUri());
        BrowserCardItem originalItem = null;
        if (holder != null) {
            originalItem = holder.getItem();
        }

        setErrorStateUpdateInfo(updateInfo, originalItem, downloadStatus);

        update(downloadStatus.getUri(), updateInfo);

        dismissPopupMenu();

    }

    @Override
    public void onActionUpdate(String url, Intent intent) {
        // Only the intent changes. Every other stored field is kept and reapplied by update().
        BrowserCardItemUpdateInfo updateInfo = mUpdateInfoMap.get(url);
        if (updateInfo == null) {
            updateInfo = new BrowserCardItemUpdateInfo();
        }
        updateInfo.setIntent(intent);

        update(url, updateInfo);
    }

    @Override
    public void onColorLoaded(String uri, ColorPicker.ColorHolder colorHolder, boolean isCached) {
        // The lookup key must equal the attached item's data string.
        ViewHolder holder = mItemViewMap.get(uri);
        if (holder != null) {
            BrowserCardItem item = holder.getItem();
            if (item != null) {
                // Colors from cache are set directly, while freshly computed ones animate in.
                boolean useAnimation = isCached ? false : true;
                boolean isLargeThumbnailMode = false;

                // The first color received is kept on the item. Later calls reuse it instead of
                // the supplied holder, so a card keeps one scheme. isLargeThumbnailMode is true
                // only when this call stored the color, which lets updateColor also search
                // adjacent views.
                if (item.getColorHolder() == null) {
                    if (colorHolder != null) {
                        item.setColorHolder(colorHolder);
                        isLargeThumbnailMode = true;
                    }
                } else {
                    colorHolder = item.getColorHolder();
                }

                if (colorHolder != null) {
                    View view = holder.getView();

                    // set a background color of the thumbnail
                    updateThumbnailColor(view, colorHolder.mDarkColor);
                    // set a background color of the overlay panel
                    updateColor(view, R.id.overlay_panel, colorHolder.mBrightColor, useAnimation, isLargeThumbnailMode);
                    // set a background color of the bottom panel
                    updateColor(view, R.id.bottom_panel, colorHolder.mBrightColor, useAnimation, isLargeThumbnailMode);
                    // set a background color of the side panel
                    updateColor(view, R.id.side_panel, colorHolder.mBrightColor, useAnimation, isLargeThumbnailMode);
                    // set a background color of the large bottom panel
                    updateColor(view, R.id.large_bottom_panel, colorHolder.mBrightColor,
                            useAnimation, isLargeThumbnailMode);
                }
            }
        }
    }

    /**
     * Skips holders whose view has already been garbage-collected.
     */
    void reloadImageDrawables() {
        for (ViewHolder holder : mItemViewMap.values()) {
            View view = holder.getView();
            if (view != null) {
                View imagePanel = view.findViewById(R.id.image_panel);
                if (imagePanel instanceof CardImageView) {
                    ((CardImageView)imagePanel).reloadDrawableIfNeed();
                }
            }
        }
    }

    /**
     * Tints behind the image only when the image panel is a CardImageView.
     */
    private void updateThumbnailColor(View view, int color) {
        if (view != null) {
            View imagePanel = view.findViewById(R.id.image_panel);
            if (imagePanel instanceof CardImageView) {
                ((CardImageView)imagePanel).setImageBackgroundColor(color);
            }
        }
    }

    /**
     * Looks the panel up inside the card first and, for large thumbnails, in the adjacent view.
     * Only CustomOverlayPanelView and ISidePanelCustomizable panels are tinted; any other view
     * type is left as it is.
     */
    private void updateColor(View view, int viewId, int color,
            boolean useAnimation, boolean isLargeThumbnail) {
        if (view instanceof CardItemView) {
            View panel = view.findViewById(viewId);
            if (panel == null && isLargeThumbnail) {
                panel = ((CardItemView)view).getAdjacentViewById(viewId);
            }

            if (panel != null) {
                if (panel instanceof CustomOverlayPanelView) {
                    if (useAnimation) {
                        ((CustomOverlayPanelView)panel).startBackgroundColorAnimation(color);
                    } else {
                        ((CustomOverlayPanelView)panel).setPanelBackgroundColor(color);
                    }
                } else if (panel instanceof ISidePanelCustomizable) {
                    if (useAnimation) {
                        ((ISidePanelCustomizable)panel).startBackgroundColorAnimation(color);
                    } else {
                        ((ISidePanelCustomizable)panel).setPanelBackgroundColor(color);
                    }
                }
            }
        }
    }

    /**
     * Applies the item's cached bright color to a reused panel view, or clears it when the image
     * panel has no drawable or no color has been stored. This keeps a reused panel from showing
     * another item's color. isThumbnail stays true when the image panel is not a CardImageView.
     */
    void setColor(String uri, View cacheView) {
        if (!mIsListMode) {
            ViewHolder holder = mItemViewMap.get(uri);
            if (holder != null) {
                View view = holder.getView();
                BrowserCardItem item = holder.getItem();
                if (view != null && item != null) {
                    boolean isThumbnail = true;
                    View imagePanel = view.findViewById(R.id.image_panel);

                    if (imagePanel instanceof CardImageView) {
                        isThumbnail = ((CardImageView)imagePanel).hasImageDrawable();
                    }

                    ColorPicker.ColorHolder colorHolder = item.getColorHolder();
                    if (cacheView instanceof CustomOverlayPanelView) {
                        if (isThumbnail && colorHolder != null) {
                            ((CustomOverlayPanelView)cacheView).setPanelBackgroundColor(colorHolder.mBrightColor);
                        } else {
                            ((CustomOverlayPanelView)cacheView).clearPanelBackgroundColor();
                        }
                    } else if (cacheView instanceof ISidePanelCustomizable) {
                        if (isThumbnail && colorHolder != null) {
                            ((ISidePanelCustomizable)cacheView).setPanelBackgroundColor(colorHolder.mBrightColor);
                        } else {
                            ((ISidePanelCustomizable)cacheView).clearPanelBackgroundColor();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the view map is cleared; stored update info remains for later rebinds.
     */
    void clearView() {
        mItemViewMap.clear();
    }

    /**
     * Returns null for a null or empty URI without touching the map.
     */
    BrowserCardItemUpdateInfo getUpdateInfo(String uri) {
        return (TextUtils.isEmpty(uri)) ? null : mUpdateInfoMap.get(uri);
    }

    /**
     * The overlay changes only when "thumbnail_overlay" is valid and non-null. A resource id of 0
     * or less passes a null source, which removes the overlay.
     */
    void updateImagePanel(String uri, View view) {
        BrowserCardItemUpdateInfo updateInfo = mUpdateInfoMap.get(uri);
        if (updateInfo != null && view instanceof CardImageView) {

            if (updateInfo.isValid("thumbnail_overlay")) {
                DrawableSource drawableSource = null;
                ImageResource imageResource = updateInfo.getThumbnailOverlay();
                if (imageResource != null) {
                    if (imageResource.getResourceId() > 0) {
                        drawableSource = new ResourceDrawableSource(imageResource.getResourceId());
                    }
                    ((CardImageView)view).setOverlayDrawableSource(drawableSource);
                }
            }
        }
    }

    /**
     * The overlay panel has a single sub-text slot, so sub text 2 is shown in slot 0.
     */
    void updateOverlayPanel(String uri, CustomOverlayPanelView view) {
        BrowserCardItemUpdateInfo updateInfo = mUpdateInfoMap.get(uri);
        if (updateInfo != null) {
            boolean isDoLayout = false;

            if (updateInfo.isValid("sub_text2")) {
                view.setSubText(0, updateInfo.getSubText2());
                isDoLayout = true;
            }
            if (updateInfo.isValid("sub_text_icon2")) {
                view.setSubIcon(0, updateInfo.getSubTextIcon2());
                isDoLayout = true;
            }
            if (updateInfo.isValid("content_type_icon")) {
                view.setContentTypeIcon(updateInfo.getContentTypeIcon());
                isDoLayout = true;
            }

            doLayout(isDoLayout, view);
        }
    }

    /**
     * The bottom panel has two slots: slot 0 holds sub text 1 and slot 1 holds sub text 2.
     */
    void updateBottomPanel(String uri, CustomOverlayPanelView view) {
        BrowserCardItemUpdateInfo updateInfo = mUpdateInfoMap.get(uri);
        if (updateInfo != null) {
            boolean isDoLayout = false;

            if (updateInfo.isValid("sub_text1")) {
                view.setSubText(0, updateInfo.getSubText1());
                isDoLayout = true;
            }
            if (updateInfo.isValid("sub_text_icon1")) {
                view.setSubIcon(0, updateInfo.getSubTextIcon1());
                isDoLayout = true;
            }
            if (updateInfo.isValid("sub_text2")) {
                view.setSubText(1, updateInfo.getSubText2());
                isDoLayout = true;
            }
            if (updateInfo.isValid("sub_text_icon2")) {
                view.setSubIcon(1, updateInfo.getSubTextIcon2());
                isDoLayout = true;
            }
            if (updateInfo.isValid("content_type_icon")) {
                view.setContentTypeIcon(updateInfo.getContentTypeIcon());
                isDoLayout = true;
            }
            if (updateInfo.isValid("content_type_icon")) {
                view.setContentTypeIcon(updateInfo.getContentTypeIcon());
                isDoLayout = true;
            }

            doLayout(isDoLayout, view);
        }
    }

    /**
     * Used for both the side panel and the large bottom panel. Only views implementing
     * ISidePanelCustomizable are updated, and mIsListMode chooses the list or grid text fields.
     */
    void updateSidePanel(String uri, View view) {
        BrowserCardItemUpdateInfo updateInfo = mUpdateInfoMap.get(uri);
        if (updateInfo != null && view instanceof ISidePanelCustomizable) {
            ISidePanelCustomizable sidePanel = ((ISidePanelCustomizable)view);
            boolean isDoLayout = false;

            if (mIsListMode) {
                if (updateInfo.isValid("sub_text1_for_list")) {
                    sidePanel.setSubText(0,
                            updateInfo.getSubText1ForList());
                    isDoLayout = true;
                }
                if (updateInfo.isValid("sub_text_icon1_for_list")) {
                    sidePanel.setSubIcon(0,
                            updateInfo.getSubTextIcon1ForList());
                    isDoLayout = true;
                }
                if (updateInfo.isValid("sub_text2_for_list")) {
                    sidePanel.setSubText(1,
                            updateInfo.getSubText2ForList());
                    isDoLayout = true;
                }
                if (updateInfo.isValid("sub_text_icon2_for_list")) {
                    sidePanel.setSubIcon(1,
                            updateInfo.getSubTextIcon2ForList());
                    isDoLayout = true;
                }
            } else {
                if (updateInfo.isValid("sub_text1")) {
                    sidePanel.setSubText(0,
                            updateInfo.getSubText1());
                    isDoLayout = true;
                }
                if (updateInfo.isValid("sub_text_icon1")) {
                    sidePanel.setSubIcon(0,
                            updateInfo.getSubTextIcon1());
                    isDoLayout = true;
                }
                if (updateInfo.isValid("sub_text2")) {
                    sidePanel.setSubText(1,
                            updateInfo.getSubText2());
                    isDoLayout = true;
                }
                if (updateInfo.isValid("sub_text_icon2")) {
                    sidePanel.setSubIcon(1,
                            updateInfo.getSubTextIcon2());
                    isDoLayout = true;
                }
            }

            // The content type icon, button icon and title apply in both modes.
            if (updateInfo.isValid("content_type_icon")) {
                sidePanel.setContentTypeIcon(updateInfo.getContentTypeIcon());
                isDoLayout = true;
            }
            if (updateInfo.isValid("action_button_icon")) {
                sidePanel.setButtonIcon(updateInfo.getButtonIcon());
                isDoLayout = true;
            }
            if (updateInfo.isValid("title1")) {
                sidePanel.setTitle(updateInfo.getTitle1());
                isDoLayout = true;
            }

            // Relaid out only if at least one field above was valid.
            doLayout(isDoLayout, (View)sidePanel);
        }
    }

    /**
     * Re-measures the view at its current measured size and lays it out at its current position,
     * so changed text shows at once without waiting for a parent pass. The size never changes
     * here, and forceLayout also marks the view for the next pass.
     */
    private void doLayout(boolean isDoLayout, View view) {
        if (isDoLayout) {
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

            int left = view.getLeft();
            int top = view.getTop();

            view.measure(widthSpec, heightSpec);
            view.layout(left, top, left + width, top + height);
            view.forceLayout();
        }
    }

    /**
     * Stores the info before touching views, so detached or collected cards still get it when
     * rebound. After that, each panel present in the card is refreshed.
     */
    private void update(String uri, BrowserCardItemUpdateInfo updateInfo) {
        mUpdateInfoMap.put(uri, updateInfo);

        ViewHolder holder = mItemViewMap.get(uri);
        if (holder != null) {
            View view = holder.getView();
            if (view != null) {
                View imagePanel = view.findViewById(R.id.image_panel);
                if (imagePanel != null) {
                    updateImagePanel(uri, imagePanel);
                }

                View overlayPanel = view.findViewById(R.id.overlay_panel);
                if (overlayPanel != null) {
                    // Assumes views with these ids are CustomOverlayPanelView; another type would
                    // throw ClassCastException.
                    updateOverlayPanel(uri, (CustomOverlayPanelView)overlayPanel);
                }

                View bottomPanel = view.findViewById(R.id.bottom_panel);
                if (bottomPanel != null) {
                    updateBottomPanel(uri, (CustomOverlayPanelView)bottomPanel);
                }

                View sidePanel = view.findViewById(R.id.side_panel);
                if (sidePanel != null) {
                    updateSidePanel(uri, sidePanel);
                }

                // The large bottom panel is handled by the side-panel logic and its fields.
                View largeBottomPanel = view.findViewById(R.id.large_bottom_panel);
                if (largeBottomPanel != null) {
                    updateSidePanel(uri, largeBottomPanel);
                }
            }
        }
    }

    /**
     * Integer percent, truncated and capped at 100. For example, 300 of 1000 gives 30 and 999 of
     * 1000 gives 99. A zero or negative total gives 0.
     */
    private int calcProgress(long downloadedSize, long total) {
        int progress = 0;
        if (total > 0) {
            progress = (int)(downloadedSize / (double)total * 100);
            if (progress > 100) {
                progress = 100;
            }
        }
        return progress;
    }

    /**
     * Uses the status text alone when present. Otherwise it shows "0" followed by the percent
     * string.
     */
    private void setDownloadStartedStateUpdateInfo(DownloadStatus downloadStatus,
            BrowserCardItemUpdateInfo updateInfo) {
        String downloadStarted;
        if (!TextUtils.isEmpty(downloadStatus.getStatusText())) {
            downloadStarted = downloadStatus.getStatusText().toString();
        } else {
            downloadStarted = "0" + mPercentString;
        }

        setDownloadingStateUpdateInfo(downloadStatus, updateInfo, downloadStarted);
    }

    /**
     * Shared by the started and downloading states. It colors the progress text into both sub text
     * 2 variants and recolors sub text 1 from the attached item when a color is set. It also
     * rebuilds the context menu, sets the overlay and thumbnail intent, and recolors the title.
     */
    private void setDownloadingStateUpdateInfo(DownloadStatus downloadStatus,
            BrowserCardItemUpdateInfo updateInfo, CharSequence downloading) {
        setSubText2(updateInfo, getColorText(downloading, downloadStatus.getSubText2Color()));

        // A color of 0 means sub text 1 keeps whatever value is already stored.
        if (downloadStatus.getSubText1Color() != 0) {
            ViewHolder holder = mItemViewMap.get(downloadStatus.getUri());
            BrowserCardItem originalItem = null;
            if (holder != null) {
                originalItem = holder.getItem();
            }

            if (originalItem != null) {
                updateInfo.setSubText1(getColorText(originalItem.getSubText1(), downloadStatus
                        .getSubText1Color()));
                updateInfo.setSubText1ForList(getColorText(originalItem.getSubText1ForList(),
                        downloadStatus.getSubText1Color()));
            }
        }

        setSubTextIcon2(updateInfo, downloadStatus);


        // A new menu on each call replaces the stored one. It holds a cancel entry plus an
        // information entry copied from the item's own menu, when one exists.
        BrowserContextMenuInfo menuInfo = new BrowserContextMenuInfo();
        addCancelMenuItem(menuInfo, downloadStatus.getCancelIntent());
        addInfoMenuItem(menuInfo, downloadStatus.getUri());

        updateInfo.setContextMenuInfo(menuInfo);

        // The thumbnail intent becomes the cancel intent only when an overlay icon is present.
        if (downloadStatus.getOverLayIcon() != null) {
            updateInfo.setThumbnailOverlay(downloadStatus.getOverLayIcon());
            updateInfo.setThumbnailIntent(downloadStatus.getCancelIntent());
        }
        updateTitle(updateInfo, downloadStatus);
    }

    /**
     * The progress text here is not colored. The menu order is play from beginning, then cancel,
     * then information.
     */
    private void setReadyToWatchStateUpdateInfo(BrowserCardItemUpdateInfo updateInfo,
            DownloadStatus downloadStatus) {
        int progress = calcProgress(downloadStatus.getDownloadedSize(), downloadStatus.getTotalSize());
        String downloadAfterProgress = progress + mPercentString;

        setSubText2(updateInfo, downloadAfterProgress);
        setSubTextIcon2(updateInfo, downloadStatus);

        if (downloadStatus.getProgDLIntent() != null) {
            BrowserContextMenuInfo contextMenuInfo = new BrowserContextMenuInfo();
            addProgDLPlayMenuItem(contextMenuInfo, downloadStatus.getProgDLIntent());
            addCancelMenuItem(contextMenuInfo, downloadStatus.getCancelIntent());
            addProgDLInfoMenuItem(contextMenuInfo, downloadStatus.getProgDLIntent());
            updateInfo.setContextMenuInfo(contextMenuInfo);
        }
    }

    /**
     * Without status text, sub text 2 keeps its last value, such as the final progress text.
     */
    private void setCompleteStateUpdateInfo(BrowserCardItemUpdateInfo updateInfo,
            DownloadStatus downloadStatus) {
        if (!TextUtils.isEmpty(downloadStatus.getStatusText())) {
            setSubText2(updateInfo, getColorText(downloadStatus.getStatusText(), downloadStatus
                    .getSubText2Color()));
        }

        setSubTextIcon2(updateInfo, downloadStatus);

    }

    /**
     * Shows the colored status text and the indicator icon. It restores the button, menu,
     * thumbnail intent, title and sub text 1 from the attached item, or clears those fields when
     * none is attached.
     */
    private void setErrorStateUpdateInfo(BrowserCardItemUpdateInfo updateInfo,
            BrowserCardItem originalItem, DownloadStatus downloadStatus) {
        setSubText2(updateInfo, getColorText(downloadStatus.getStatusText(), downloadStatus
                .getSubText2Color()));

        // A null overlay icon leaves the previously stored overlay in place.
        if (downloadStatus.getOverLayIcon() != null) {
            updateInfo.setThumbnailOverlay(downloadStatus.getOverLayIcon());
        }

        setSubTextIcon2(updateInfo, downloadStatus);

        if (originalItem != null) {
            updateInfo.setButtonIcon(originalItem.getButtonIcon());
            updateInfo.setButtonIntent(originalItem.getButtonIntent());
            updateInfo.setContextMenuInfo(originalItem.getBrowserContextMenuInfo());
            if (originalItem.getThumbnailIntent() != null) {
                updateInfo.setThumbnailIntent(originalItem.getThumbnailIntent());
            }
            restoreTitleAndSubText1(updateInfo, downloadStatus, originalItem);
        } else {
            // With no original to restore from, these fields are marked cleared instead of keeping
            // download-state values such as the cancel menu.
            updateInfo.clear("action_button_icon");
            updateInfo.clear("button_intent");
            updateInfo.clear("context_menu_info");
            updateInfo.clear("thumbnail_intent");
        }
    }

    /**
     * Copies the item's own values back over the download overrides. Empty texts and a null
     * overlay, thumbnail intent or title are not copied, so those fields keep their download-state
     * values.
     */
    private void setDefaultStateUpdateInfo(BrowserCardItemUpdateInfo updateInfo,
            BrowserCardItem originalItem) {
        if (originalItem != null) {
            updateInfo.setContentTypeIcon(originalItem.getContentTypeIcon());

            updateInfo.setButtonIcon(originalItem.getButtonIcon());
            updateInfo.setButtonIntent(originalItem.getButtonIntent());
            updateInfo.setContextMenuInfo(originalItem.getBrowserContextMenuInfo());

            updateInfo.setSubTextIcon1(originalItem.getSubTextIcon1());
            updateInfo.setSubTextIcon2(originalItem.getSubTextIcon2());
            updateInfo.setSubTextIcon1ForList(originalItem.getSubTextIcon1ForList());
            updateInfo.setSubTextIcon2ForList(originalItem.getSubTextIcon2ForList());

            if (!TextUtils.isEmpty(originalItem.getSubText1())) {
                updateInfo.setSubText1(originalItem.getSubText1().toString());
            }
            if (!TextUtils.isEmpty(originalItem.getSubText2())) {
                updateInfo.setSubText2(originalItem.getSubText2().toString());
            }
            if (!TextUtils.isEmpty(originalItem.getSubText1ForList())) {
                updateInfo.setSubText1ForList(originalItem.getSubText1ForList().toString());
            }
            if (!TextUtils.isEmpty(originalItem.getSubText2ForList())) {
                updateInfo.setSubText2ForList(originalItem.getSubText2ForList().toString());
            }

            if (originalItem.getThumbnailOverlay() != null) {
                updateInfo.setThumbnailOverlay(originalItem.getThumbnailOverlay());
            }
            if (originalItem.getThumbnailIntent() != null) {
                updateInfo.setThumbnailIntent(originalItem.getThumbnailIntent());
            }
            if (!TextUtils.isEmpty(originalItem.getTitle())) {
                updateInfo.setTitle1(originalItem.getTitle());
            }
        }
    }

    /**
     * Marked enabled and carries the download's cancel intent, which may be null.
     */
    private void addCancelMenuItem(final BrowserContextMenuInfo contextMenuInfo, Intent cancelIntent) {
        contextMenuInfo.addContextMenuItem(
                BrowserContextMenuInfo.MenuId.CANCEL_DOWNLOAD,
                mActivity.getString(R.string.mv_cancel_dl_txt),
                true,
                cancelIntent);
    }

    /**
     * Added only when the attached item's own menu has an information entry.
     */
    private void addInfoMenuItem(final BrowserContextMenuInfo contextMenuInfo, String uri) {
        BrowserContextMenuInfo.ContextMenuItemInfo originalMenuItemInfo = getOriginalInfoMenuItem(uri);
        if (originalMenuItemInfo != null) {
            contextMenuInfo.addContextMenuItem(BrowserContextMenuInfo.MenuId.INFORMATION,
                    originalMenuItemInfo.getTitle(),
                    true,
                    originalMenuItemInfo.getIntent());
        }
    }

    /**
     * Returns the first INFORMATION entry of the attached item's menu. It returns null when the
     * item is detached or has no menu or no such entry.
     */
    private BrowserContextMenuInfo.ContextMenuItemInfo getOriginalInfoMenuItem(String itemKey) {
        ViewHolder viewHolder = mItemViewMap.get(itemKey);
        BrowserContextMenuInfo.ContextMenuItemInfo contextMenuItemInfo = null;
        if (viewHolder != null) {
            BrowserCardItem cardItem = viewHolder.getItem();
            if (cardItem != null) {
                BrowserContextMenuInfo menuInfo = cardItem.getBrowserContextMenuInfo();
                if (menuInfo != null) {
                    int numOfItems = menuInfo.getNumOfContextMenuItems();
                    for (int i = 0; i < numOfItems; i++) {
                        contextMenuItemInfo = menuInfo.getContextMenuItemInfo(i);
                        if (contextMenuItemInfo != null &&
                                contextMenuItemInfo.getMenuId() == BrowserContextMenuInfo.MenuId.INFORMATION) {
                            return contextMenuItemInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The entry is skipped when the factory returns no intent.
     */
    private void addProgDLInfoMenuItem(final BrowserContextMenuInfo contextMenuInfo, Intent progDLPlayIntent) {
        Intent intent = PlayerIntentFactory.createProgDLPlaybackWithDetailIntent(progDLPlayIntent);
        if (intent != null) {
            contextMenuInfo.addContextMenuItem(BrowserContextMenuInfo.MenuId.INFORMATION,
                    mActivity.getString(R.string.mv_context_list_information_txt), true, intent);
        }
    }

    /**
     * Works on a copy so the progressive intent keeps its own extras. The copy asks the player not
     * to resume.
     */
    private void addProgDLPlayMenuItem(final BrowserContextMenuInfo contextMenuInfo, Intent progDLPlayIntent) {
        Intent playFromBeginningIntent = new Intent(progDLPlayIntent);
        playFromBeginningIntent.putExtra("com.sonyericsson.video.extra.RESUME_PLAY", false);
        contextMenuInfo.addContextMenuItem(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                mActivity.getString(R.string.mv_context_list_play_beginning_txt), true, playFromBeginningIntent);
    }

    /**
     * Modifies the progressive intent passed in, which is the same object held by the download
     * status.
     */
    private void setProductId(String itemKey, Intent progDLPlayIntent) {
        ViewHolder viewHolder = mItemViewMap.get(itemKey);
        if (viewHolder != null && viewHolder.mItem != null) {
            Intent intent = viewHolder.mItem.getIntent();
            if (intent != null) {
                String productId = intent.getStringExtra("com.sonyericsson.video.extra.PRODUCT_ID");
                progDLPlayIntent.putExtra("com.sonyericsson.video.extra.PRODUCT_ID", productId);
            }
        }
    }

    /**
     * Set subText2 to updateInfo.
     */
    private void setSubText2(BrowserCardItemUpdateInfo updateInfo, CharSequence subText) {
        // Writes the same text to both the list and grid variants.
        updateInfo.setSubText2ForList(subText);
        updateInfo.setSubText2(subText);
    }

    /**
     * Set subTextIcon2 to updateInfo.
     */
    private void setSubTextIcon2(BrowserCardItemUpdateInfo updateInfo, DownloadStatus downloadStatus) {
        // Built from the status's indicator icon id. Only the variant for the current mode is set,
        // so the other one keeps its stored value.
        ImageResource icon = new ImageResource.Builder()
                .setImageResId(downloadStatus.getIndicatorIconId())
                .build();

        if (mIsListMode) {
            updateInfo.setSubTextIcon2ForList(icon);
        } else {
            updateInfo.setSubTextIcon2(icon);
        }
    }

    void setBrowserPopupMenuController(BrowserPopupMenuController controller) {
        mBrowserPopupMenuController = controller;
    }

    private void dismissPopupMenu() {
        if (mBrowserPopupMenuController != null) {
            mBrowserPopupMenuController.dismiss();
        }
    }

    /**
     * Does nothing when no card is attached, leaving any stored title unchanged.
     */
    private void updateTitle(BrowserCardItemUpdateInfo updateInfo, DownloadStatus downloadStatus) {
        ViewHolder holder = mItemViewMap.get(downloadStatus.getUri());
        BrowserCardItem originalItem = null;
        if (holder != null) {
            originalItem = holder.getItem();
        }

        if (originalItem != null) {
            CharSequence title = originalItem.getTitle();
            updateInfo.setTitle1(getColorText(title, downloadStatus.getTitleColor()));
        }
    }

    /**
     * A color of 0 means no coloring, and an empty text is returned unchanged. Otherwise the whole
     * text gets one foreground span; for example "Movie" with red spans characters 0 to 5.
     */
    private CharSequence getColorText(CharSequence text, int color) {
        CharSequence charSequence = text;
        if (!TextUtils.isEmpty(text) && color != 0) {
            charSequence = new SpannableString(text);
            ((SpannableString)charSequence).setSpan(new ForegroundColorSpan(color), 0,
                    ((SpannableString)charSequence).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return charSequence;
    }

    /**
     * Overwrites a field only when the stored info already has a non-empty value and the original
     * has one too. Fields that were never overridden stay unset.
     */
    private void restoreTitleAndSubText1(BrowserCardItemUpdateInfo updateInfo,
            DownloadStatus downloadStatus, BrowserCardItem originalItem) {
        if (!TextUtils.isEmpty(updateInfo.getTitle1())
                && !TextUtils.isEmpty(originalItem.getTitle())) {
            updateInfo.setTitle1(getColorText(originalItem.getTitle(),
                    downloadStatus.getTitleColor()));
        }
        if (!TextUtils.isEmpty(updateInfo.getSubText1())
                && !TextUtils.isEmpty(originalItem.getSubText1())) {
            updateInfo.setSubText1(getColorText(originalItem.getSubText1(),
                    downloadStatus.getSubText1Color()));
        }
        if (!TextUtils.isEmpty(updateInfo.getSubText1ForList())
                && !TextUtils.isEmpty(originalItem.getSubText1ForList())) {
            updateInfo.setSubText1ForList(getColorText(originalItem.getSubText1ForList(),
                    downloadStatus.getSubText1Color()));
        }
    }

    /**
     * Holds the view weakly so tracking it does not keep a detached view alive. The item is held
     * strongly and is still reachable after the view has been collected.
     */
    private static class ViewHolder {
        private final WeakReference<View> mViewRef;

        private final BrowserCardItem mItem;

        ViewHolder(View view, BrowserCardItem item) {
            mViewRef = new WeakReference<View>(view);
            mItem = item;
        }

        View getView() {
            return mViewRef.get();
        }

        BrowserCardItem getItem() {
            return mItem;
        }
    }
}
