/*
 * A card item view with a fourth, large level, whose panel rectangles come from imageFrames[3].
 * The large image uses a 16:9 shape, since 0.5625 is height per width. The large panel is either a
 * side panel beside the image or a bottom panel beneath it. The controller builds four panels and
 * reuses panel views from a scrap array popped from the cache for the item's view type. The free
 * view type instead gets a FreePanelController with four levels.
 */
package com.velnenor.cardview.item;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.velnenor.cardview.Constants;

public class LargeCardItemView extends CardItemView {
    private final boolean mIsLargeSidePanel;

    public final static float LARGE_IMAGE_ASPECT_INV = 0.5625f;

    class LargeSidePanel extends SidePanel {

        LargeSidePanel(Rect[] imageFrames, View convertView) {
            super(imageFrames, convertView);

            // index 3 is the large level
            final int width = (int)(imageFrames[3].height() / LARGE_IMAGE_ASPECT_INV + 0.5f);
            // The side panel fills the strip the 16:9 image leaves. For a 400×180 frame the image
            // is 320 wide and left is 80. In RTL the side panel sits at 0..80, and in LTR at
            // 320..400.
            final int left = imageFrames[3].width() - width;

            final int totalWidth = imageFrames[3].width();
            final boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            if (isRtl) {
                mPos[3].set(0, 0, left, imageFrames[3].height());
            } else {
                mPos[3].set(totalWidth - left, 0, totalWidth, imageFrames[3].height());
            }
        }
    }

    class ImagePanel extends CardItemView.ImagePanel {
        ImagePanel(Rect[] imageFrames, View convertView, int levels, float imageAspect) {
            super(imageFrames, convertView, levels, imageAspect);
            // This mirrors LargeSidePanel. With a side panel, a 400×180 frame puts the image at
            // 0..320 in LTR and at 80..400 in RTL. Without one, the image spans the full width at
            // 16:9 height, for example 400 → 225.
            if (mIsLargeSidePanel) {
                final int width = (int)(imageFrames[3].height() / LARGE_IMAGE_ASPECT_INV + 0.5f);
                final boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                if (isRtl) {
                    final int totalWidth = imageFrames[3].width();
                    mPos[3].set(totalWidth - width, 0, totalWidth, imageFrames[3].height());
                } else {
                    mPos[3].set(0, 0, width, imageFrames[3].height());
                }
            } else {
                final int height = (int)(imageFrames[3].width() * LARGE_IMAGE_ASPECT_INV + 0.5f);
                mPos[3].set(0, 0, imageFrames[3].width(), height);
            }
        }
    }

    class LargeBottomPanel extends CardItemView.Panel {
        LargeBottomPanel(Rect[] imageFrames, View convertView) {
            super(convertView, CardPanelAdapter.PANEL_TYPE_LARGE_BOTTOM);
            // The panel takes whatever height the 16:9 image leaves. For a 400×300 frame the image
            // is 225 high, so the panel is 75 high and placed at 0,225,400,300. The same 75 is
            // bottom-aligned in frame 2. Only the last of the four alpha entries is opaque.
            final float imageHeight = imageFrames[3].width() * LARGE_IMAGE_ASPECT_INV;
            final float height = (imageFrames[3].height() - imageHeight);
            mPos[0] = null;
            mPos[1] = null;
            mPos[2] = place(imageFrames[2], height);
            mPos[3] = place(imageFrames[3], height);
            mAlpha = new float[]{ 0f, 0f, 0f, 1f};
        }

        @Override
        public View getView(View convertView) {
            final View v = newAndBindView(convertView);
            // Pivot and background are set only on a newly created view; a passed-in convertView
            // keeps what it has.
            if (convertView == null) {
                v.setPivotX(0);
                v.setPivotY(0);
                v.setBackgroundColor(Constants.PANEL_BACKGROUND_COLOR);
            }
            return v;
        }

        @Override
        void layoutIfNeeded(View v, View convertView) {
            // The view is always laid out against the level-3 rectangle. This is skipped for a
            // reused view that already has that size and no pending layout request.
            if (convertView == null
                    || !sameSize(v, mPos[3])
                    || v.isLayoutRequested()) {
                doLayout(v, mPos[3]);
            }
        }

        @Override
        public boolean shownAtLevel(int level, int currentLevel) {
            // Besides level 3, the panel also reports itself shown at level 2 while the current
            // level is 3.
            return level == 3
                    || (level == 2 && currentLevel == 3);
        }

        boolean sameSize(View v, Rect r) {
            return v.getWidth() == r.width() && v.getHeight() == r.height();
        }

        private Rect place(Rect rect, float height) {
            return new Rect(0, (int)(rect.height() - height + 0.5f),
                    rect.width(), rect.height());
        }

        @Override
        Rect layoutRect() {
            return mPos[3];
        }

        @Override
        int getType() {
            return CardPanelAdapter.PANEL_TYPE_LARGE_BOTTOM;
        }
    }

    private class GridPanelControllerImpl extends CardItemView.PanelController {
        static final int PANEL_COUNT = 4;
        static final int LEVEL_COUNT = 4;

        static final int SCRAP_INDEX_IMAGE = 0;
        static final int SCRAP_INDEX_OVERLAY = 1;
        static final int SCRAP_INDEX_BOTTOM = 2;
        static final int SCRAP_INDEX_LARGE = 3;

        GridPanelControllerImpl(CardItemViewCache cache, Rect[] imageFrames, int itemViewType) {
            mPanels = new Panel[PANEL_COUNT];
            // Negative view types are never cached, so the scrap array is popped only for a valid
            // type with a non-empty stack. The scrap array's index order (image, overlay, bottom,
            // large) matches the panel slots. Otherwise all four panels start with null views.
            if (itemViewType >= 0 && !cache.isEmpty(itemViewType)) {
                final View[] scrap = cache.pop(itemViewType);
                mPanels[0] = new ImagePanel(imageFrames, scrap[SCRAP_INDEX_IMAGE], LEVEL_COUNT, 1f);
                mPanels[1] = new OverlayPanel(imageFrames, scrap[SCRAP_INDEX_OVERLAY]);
                mPanels[2] = new BottomPanel(imageFrames, scrap[SCRAP_INDEX_BOTTOM]);
                if (mIsLargeSidePanel) {
                    mPanels[3] = new LargeSidePanel(imageFrames, scrap[SCRAP_INDEX_LARGE]);
                } else {
                    mPanels[3] = new LargeBottomPanel(imageFrames, scrap[SCRAP_INDEX_LARGE]);
                }
            } else {
                mPanels[0] = new ImagePanel(imageFrames, null, LEVEL_COUNT, 1f);
                mPanels[1] = new OverlayPanel(imageFrames, null);
                mPanels[2] = new BottomPanel(imageFrames, null);
                if (mIsLargeSidePanel) {
                    mPanels[3] = new LargeSidePanel(imageFrames, null);
                } else {
                    mPanels[3] = new LargeBottomPanel(imageFrames, null);
                }
            }
        }
    }

    @Override
    protected PanelController createGridPanelController(
            CardItemViewCache cache, Rect[] imageFrames, int itemViewType) {
        // The free type (-2) never touches the cache, since its panel views are not recycled.
        if (itemViewType == CardPanelAdapter.FREE_ITEM_VIEW_TYPE) {
            return new FreePanelController(imageFrames, 4);
        } else {
            return new GridPanelControllerImpl(cache, imageFrames, itemViewType);
        }
    }

    public LargeCardItemView(Context context,
                             CardPanelAdapter cardPanelAdapter,
                             CardItemViewCache cache,
                             boolean isListMode,
                             boolean isWhiteTheme,
                             boolean isLargeSidePanel) {
        super(context, cardPanelAdapter, cache, isListMode, isWhiteTheme);
        mIsLargeSidePanel = isLargeSidePanel;
    }
}
