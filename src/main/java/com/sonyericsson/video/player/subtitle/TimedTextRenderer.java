/*
 * Draws timed-text subtitles for one playback position onto the canvas of a SurfaceHolder. Each
 * render call locks the surface, clears it and passes the current subtitle setting to an inner
 * ContentRenderer. It always posts the canvas back, even if drawing throws. ContentRenderer walks
 * the document body twice. First, RegionRectScaler resizes paragraph regions by the pen-size scale
 * when that scale is not 1. Second, a visitor draws region and block backgrounds and queues text,
 * which is drawn after the walk. ContentRenderer also answers the size, colour and scale queries
 * of the layout helpers, so those queries are valid only during a render call.
 */
package com.sonyericsson.video.player.subtitle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.SubtitleConstants;
import com.sonyericsson.video.common.SubtitleSetting;
import com.sonyericsson.video.player.subtitle.model.ContentText;
import com.sonyericsson.video.player.subtitle.model.DefaultVisitor;
import com.sonyericsson.video.player.subtitle.model.Ref;
import com.sonyericsson.video.player.subtitle.model.Region;
import com.sonyericsson.video.player.subtitle.model.Style;
import com.sonyericsson.video.player.subtitle.model.StyleGetter;
import com.sonyericsson.video.player.subtitle.model.TimedTextContents;
import com.sonyericsson.video.player.subtitle.model.TimedTextHead;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;
import com.sonyericsson.video.player.subtitle.util.ColorUtil;
import com.sonyericsson.video.settings.WindowBGColorSettingAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Timed text renderer.
 */
public class TimedTextRenderer implements ISubtitleRenderer {

    /**
     * One Paint shared with ContentRenderer. It is reset at the start of every render so
     * attributes set while drawing one frame do not carry into the next.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filled once in the constructor from the default display. Its densityDpi is applied to each
     * locked canvas.
     */
    private final DisplayMetrics mMetrics = new DisplayMetrics();

    private final ContentRenderer mRenderer;
    private final SurfaceHolder mSurface;
    /**
     * Passed to ContentRenderer on every render. When false, ordinary subtitles are hidden, but
     * forced-display styles on a force-display track are still drawn.
     */
    private boolean mIsEnabled = true;

    /**
     * The constructor.
     *
     * Create a new instance of this SubtitleRenderer.
     *
     * @param context The Context.
     * @param holder The SurfaceHolder.
     */
    public TimedTextRenderer(Context context, SurfaceHolder holder) {
        // Both arguments are used without further checks, so a null is rejected here rather than
        // failing later.
        if (context == null || holder == null) {
            throw new IllegalArgumentException("there is null parameter");
        }

        mSurface = holder;
        mRenderer = new ContentRenderer(context, mPaint);

        // Display metrics are read only here, not on each frame.
        WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(mMetrics);
    }

    @Override
    public void enable(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    @Override
     public boolean isEnabled() {
         return mIsEnabled;
     }

    @Override
    public int render(SubtitleData data, int position, SubtitleSetting setting) {
        // Data must be present, but a null setting is allowed and falls back to the default
        // setting inside setSubtitleSetting.
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null!");
        }

        // Stays -1 when no canvas could be locked or when the data has no timed-text root or body.
        int nextRenderedTime = -1;
        mPaint.reset();
        Canvas canvas = mSurface.lockCanvas();
        if (canvas == null) {
            Logger.e("Canvas is not available!");
        } else {
            try {
                // Setting the density makes bitmap drawing scale against the display density
                // rather than the canvas default.
                canvas.setDensity(mMetrics.densityDpi);
                // Erases the previous frame to full transparency so that only the subtitles for
                // this position remain.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                // The setting must be applied before rendering, because layout and drawing read
                // the font scale, colours and typeface from it.
                mRenderer.setSubtitleSetting(setting);
                nextRenderedTime = mRenderer.render(data, position, canvas, isEnabled());
            } finally {
                // Posting in finally keeps the surface from staying locked when drawing throws,
                // which would stop later frames from getting a canvas.
                mSurface.unlockCanvasAndPost(canvas);
            }
        }

        return nextRenderedTime;
    }

    @Override
    public void clear() {
        // Same lock, clear and post pattern as render, but it leaves the renderer's state
        // untouched.
        Canvas canvas = mSurface.lockCanvas();
        if (canvas == null) {
            Logger.e("Canvas is not available!");
        } else {
            try {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            } finally {
                mSurface.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Pre-pass that collects the layout rectangle of every visible paragraph's region and resizes
     * each rectangle by the font scale around a shared centre point.
     */
    private static class RegionRectScaler extends DefaultVisitor {
        /**
         * Keyed by region reference. A later put with an equal key replaces the rectangle stored
         * by an earlier paragraph.
         */
        private final Map<Ref<Region>, RectF> mRenderRegions =
                new HashMap<Ref<Region>, RectF>();
        private final RendererInfoGetter mInfoGetter;
        /**
         * Layout result kept separate from ContentRenderer's, and cleared at the start of each
         * calculate.
         */
        private final RegionLayouter.Result mResult = new RegionLayouter.Result();
        private final RegionLayouter mRegionLayouter;

        /**
         * Stored so visit, which receives only the element, can resolve region styles at the right
         * time.
         */
        private int mPosition;

        RegionRectScaler(RendererInfoGetter infoGetter) {
            mInfoGetter = infoGetter;
            mRegionLayouter = new RegionLayouter(infoGetter);
        }

        /**
         * Returns null when the scale is exactly 1, and then no walk is done. Otherwise it returns
         * a new map holding the same RectF objects, so clearing mRenderRegions on the next call
         * leaves the returned map intact.
         */
        public Map<Ref<Region>, RectF> calculate(TimedTextContents body, int position) {
            mResult.clear();
            mRenderRegions.clear();
            float scale = mInfoGetter.getFontScale();
            Map<Ref<Region>, RectF> scaledRegions = null;
            if (scale != 1) {
                mPosition = position;
                body.acceptDescendant(this);
                PointF anchor = getAnchor();
                relayoutRegions(anchor, mRenderRegions, scale);
                scaledRegions = new HashMap<Ref<Region>, RectF>(mRenderRegions);
            }
            return scaledRegions;
        }

        /**
         * Moves each edge away from the anchor by the scale factor and overflows are handled next.
         * For example, with anchor x 500 and scale 1.5, left 400 and right 600 become 350 and 650.
         */
        private void relayoutRegions(PointF anchor, Map<Ref<Region>, RectF> renderRegions,
                float scale) {
            for (Map.Entry<Ref<Region>, RectF> entry : renderRegions.entrySet()) {
                RectF rect = entry.getValue();
                float left = anchor.x + (rect.left - anchor.x) * scale;
                float top = anchor.y + (rect.top - anchor.y) * scale;
                float right = anchor.x + (rect.right - anchor.x) * scale;
                float bottom = anchor.y + (rect.bottom - anchor.y) * scale;
                // Only one side is corrected per axis. With a root width of 640, a right edge of
                // 650 moves the rect left by 10 to 340..640. A rect wider than the root is then
                // clipped by intersect.
                if (left < 0) {
                    right += Math.abs(left);
                    left = 0;
                } else if (right > mInfoGetter.getRootWidth()) {
                    left -= right - mInfoGetter.getRootWidth();
                    right = mInfoGetter.getRootWidth();
                }
                if (top < 0) {
                    bottom += Math.abs(top);
                    top = 0;
                } else if (bottom > mInfoGetter.getRootHeight()) {
                    top -= bottom - mInfoGetter.getRootHeight();
                    bottom = mInfoGetter.getRootHeight();
                }
                // Updates the RectF in place, so the map entry itself holds the scaled rectangle.
                rect.set(left, top, right, bottom);
                rect.intersect(0, 0, mInfoGetter.getRootWidth(), mInfoGetter.getRootHeight());
            }
        }

        /**
         * The anchor is the centre of the union of all collected rectangles. The first union into
         * the empty RectF takes that rectangle as it is, so for example rects 100..300 and
         * 500..700 give an anchor x of 400.
         */
        private PointF getAnchor() {
            RectF entireRect = new RectF();
            for (RectF item: mRenderRegions.values()) {
                entireRect.union(item);
            }
            float anchorX = (entireRect.left + entireRect.right) / 2f;
            float anchorY = (entireRect.top + entireRect.bottom) / 2f;
            return new PointF(anchorX, anchorY);
        }

        @Override
        public boolean visit(TimedTextContents container) {
            // A rectangle is recorded only when the reference resolves to a region, the region is
            // visible at this position, layout gives a rect and the container is a paragraph.
            if (container.regionRef != null) {
                Region ref = container.regionRef.find(container.getRoot());
                if (ref != null) {
                    Style style = getRegionStyle(ref, mPosition);
                    if (mRegionLayouter.checkVisibility(ref, style, mResult)) {
                        RectF rect = mRegionLayouter.getContainerRect(container);
                        if (rect != null && container.isParagraph()) {
                            mRenderRegions.put(container.regionRef, rect);
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Starts from default values and merges the region's own style for this position on top of
         * them.
         */
        private Style getRegionStyle(Region region, int position) {
            Style style = new Style(null);
            style.setDefault();
            region.mergeStyle(style, position, false);
            return style;
        }
    }

    /**
     * Main visitor that lays out and draws the document for one position. It also answers
     * RendererInfoGetter queries from the layouter, the font-size getter, the scaler and
     * RendererUtil.
     */
    private static class ContentRenderer extends DefaultVisitor implements RendererInfoGetter {
        private final Context mContext;
        private final Paint mPaint;
        private final StyleGetter mStyleGetter = new StyleGetter();
        private final FontSizeGetter mFontSizeGetter = new FontSizeGetter(this);
        private final RegionLayouter mRegionLayouter = new RegionLayouter(this);
        private final RegionLayouter.Result mResult = new RegionLayouter.Result();
        /**
         * Holds the ids of regions laid out in the current pass. Head regions missing from this
         * set get their background drawn in renderUnrenderedRegion.
         */
        private final Set<String> mRenderedRegions = new HashSet<String>();
        /**
         * Gets this renderer as its info source, so the scaler sees the same setting and canvas as
         * the main pass.
         */
        private final RegionRectScaler mRegionScaler = new RegionRectScaler(this);
        private final TextRenderer mTextRenderer;

        /**
         * These per-call fields are set in render and reset in clear(). The getters below
         * dereference them, so those getters work only while render is running.
         */
        private SubtitleData mSubtitleData = null;
        private TimedTextData mTimedTextData = null;
        private int mPosition = -1;
        private android.graphics.Canvas mCanvas = null;
        private boolean mIsEnabled = true;
        private boolean mIsForceDisplayTrack;

        private static final SubtitleSetting DEFAULT_SETTING =
                new SubtitleSetting.Builder().build();
        /**
         * Unlike the per-call fields, the setting and the loaded typeface persist across render
         * calls.
         */
        private SubtitleSetting mSetting = DEFAULT_SETTING;
        /**
         * Remembers which font the current typeface was built from, so the font asset is loaded
         * again only when the chosen font changes.
         */
        private SubtitleConstants.Font mCustomFont = SubtitleConstants.Font.DEFAULT;
        private Typeface mCustomTypeface = Typeface.DEFAULT;
        private final List<RenderItem> mRenderItems = new ArrayList<RenderItem>();

        public ContentRenderer(Context context, Paint paint) {
            mContext = context;
            mPaint = paint;
            mTextRenderer = new TextRenderer(context);
        }

        /**
         * A null setting selects the defaults. When the setting is disabled, the typeface becomes
         * null, so text keeps the typeface from its own style.
         */
        void setSubtitleSetting(SubtitleSetting setting) {
            if (setting != null) {
                mSetting = setting;
            } else {
                mSetting = DEFAULT_SETTING;
            }

            if (!mSetting.isEnabled()) {
                mCustomFont = SubtitleConstants.Font.DEFAULT;
                mCustomTypeface = null;
            } else if (!mCustomFont.equals(mSetting.getFont())) {
                mCustomFont = mSetting.getFont();
                if (SubtitleConstants.Font.DEFAULT.equals(mCustomFont)) {
                    mCustomTypeface = Typeface.DEFAULT;
                } else {
                    // Non-default fonts are loaded from the app's assets under fonts/ using the
                    // font's file name.
                    mCustomTypeface = Typeface.createFromAsset(
                            mContext.getAssets(), "fonts/" + mSetting.getFont().mFileName);
                }
            }
        }

        /**
         * Runs the scaler first so the layouter knows the moved regions. The visitor walk then
         * draws backgrounds and queues text, and all queued text is drawn afterwards so it lands
         * on top of every block background and image drawn during the walk.
         */
        public int render(SubtitleData data, int position, android.graphics.Canvas canvas, boolean enabled) {
            int nextRenderedTime = -1;
            mSubtitleData = data;
            mTimedTextData = data.getTimedTextData();
            if (mTimedTextData != null) {
                TimedTextRoot ttml = mTimedTextData.getTimedTextRoot();
                if (ttml != null && ttml.body != null) {
                    mPosition = position;
                    mCanvas = canvas;
                    mIsEnabled = enabled;
                    mIsForceDisplayTrack = data.isForceDisplay();
                    // Items from the previous call are dropped here, because clear() does not
                    // empty this list.
                    mRenderItems.clear();

                    mRegionLayouter.setMovedRegions(mRegionScaler.calculate(ttml.body, position));
                    ttml.body.acceptDescendant(this);

                    for (RenderItem item : mRenderItems) {
                        RendererUtil.drawText(mCanvas, item, mTextRenderer, this, mPaint);
                    }

                    renderUnrenderedRegion(ttml.head, position);
                    // Read before clear(), which empties the layout result that holds the next
                    // position.
                    nextRenderedTime = mResult.getNextRenderedPosition();

                    // Drops the references to the data and canvas and resets the layout state,
                    // while keeping the setting and the typeface.
                    clear();
                }
            }
            return nextRenderedTime;
        }

        /**
         * Lays out the container's region even when the style is not rendered, so layout results
         * and the next position are still computed. Block backgrounds are drawn only when the user
         * setting is disabled, but background images are drawn either way.
         */
        private void render(TimedTextContents container,
                Style style, int position) {
            boolean isRendered = isRendered(style);
            float fontSize = mFontSizeGetter.get(container);
            if (container.regionRef != null) {
                Region ref = container.regionRef.find(container.getRoot());
                if (ref != null) {
                    render(ref, container, isRendered, position);
                }
            }
            if (!isRendered) {
                return;
            }

            RegionLayouter.Block block = mResult.getBlock(container);
            if (block != null) {
                // A combined value of 0 is fully transparent ARGB, so nothing is drawn for it.
                int bgColor = ColorUtil.get(style.getBgColor(), style.getOpacity());
                if (!mSetting.isEnabled() && bgColor != 0) {
                    mPaint.setColor(bgColor);
                    RendererUtil.drawRect(mCanvas, block.x, block.y,
                            block.w, block.h, mPaint);
                }
                drawBgImage(style, fontSize);
            }
        }

        /**
         * Queues one RenderItem per visible laid-out line instead of drawing it. The font size is
         * the computed size times the pen scale, so 20 px at scale 1.5 gives 30 px.
         */
        private void render(ContentText data, Style style, int position) {
            List<RegionLayouter.TextInfo> texts = mResult.getLines(data);
            if (texts != null) {
                float fontSize = mFontSizeGetter.get(data)
                        * getFontScale();
                RendererUtil.setTextStyle(mPaint, style, fontSize);
                // A custom typeface, when one is set, overrides the one that setTextStyle took
                // from the style.
                if (mCustomTypeface != null) {
                    mPaint.setTypeface(mCustomTypeface);
                }
                // Stores the scaled size so the render-parameter snapshot carries it.
                style.setFontSize(fontSize);
                Paint.FontMetrics metrics = mPaint.getFontMetrics();
                for (RegionLayouter.TextInfo text : texts) {
                    RegionLayouter.Line line = text.line;
                    if (!line.hidden && isRendered(style)) {
                        float x = line.x + text.x;
                        // Shifts the line down or up by the gap between the line's recorded top
                        // and the paint's top metric. For example, a line top of -28 and a metric
                        // top of -30 move y up by 2.
                        float y = line.y + text.y - (line.top - metrics.top);
                        RectF rect = new RectF(x, y, line.w + x, line.h + y);
                        RenderItem item = new RenderItem(text.text, rect,
                                style.getRenderParamSnapshot());
                        mRenderItems.add(item);
                    }
                }
            }
        }

        /**
         * Any visible region that gets a layout rect is recorded as rendered, even when its
         * background is not drawn, so the head pass does not paint it again.
         */
        private void render(Region region, TimedTextContents container,
                boolean isRendered, int position) {
            Style style = getRegionStyle(region, position);
            if (mRegionLayouter.checkVisibility(region, style, mResult)) {
                RectF rect = mRegionLayouter.calculate(container, region, mResult);
                if (rect != null) {
                    // Region backgrounds come from the document only when the user setting is
                    // disabled, and only when the style is rendered.
                    if (isRendered && !mSetting.isEnabled()
                                && style.getBgColor() != null) {
                        int bgColor = ColorUtil.get(style.getBgColor(), style.getOpacity());
                        if (bgColor != 0) {
                            mPaint.setColor(bgColor);
                            mCanvas.drawRect(rect, mPaint);
                        }
                    }
                    mRenderedRegions.add(region.id);
                }
            }
        }

        /**
         * Fills the backgrounds of head regions that no content reached in this pass. Only styles
         * whose background is not limited to active content are drawn, and the colour comes from
         * the document regardless of the user setting.
         */
        private void renderUnrenderedRegion(TimedTextHead head,
                int position) {
            if (head != null) {
                // The reference font size is the longer root side divided by the cell rows, times
                // 0.75. A 1280×720 root with 15 rows gives 1280 / 15 × 0.75 = 64.
                float fontScale = 0.75f;
                float fontSize = (getRootWidth() > getRootHeight())
                        ? (getRootWidth() / getCellResolutionRow() * fontScale)
                        : (getRootHeight() / getCellResolutionRow() * fontScale);
                List<Region> regions = head.getRegions();
                for (Region region : regions) {
                    if (!mRenderedRegions.contains(region.id)) {
                        Style style = getRegionStyle(region, position);
                        boolean visibility = mRegionLayouter.checkVisibility(region, style,
                                mResult);
                        if (visibility && !style.isShownBgWhenActive() && isRendered(style)) {
                            int bgColor = 0;
                            if (style.getBgColor() != null) {
                                bgColor = ColorUtil.get(style.getBgColor(),
                                    style.getOpacity());
                            }
                            if (bgColor != 0) {
                                mPaint.setColor(bgColor);
                                float x = RendererUtil.getX(style.rect, fontSize, this);
                                float y = RendererUtil.getY(style.rect, fontSize, this);
                                float w = RendererUtil.getW(style.rect, fontSize, this);
                                float h = RendererUtil.getH(style.rect, fontSize, this);
                                RendererUtil.drawRect(mCanvas, x, y,
                                        w, h, mPaint);
                            }
                        }
                    }
                }
            }
        }

        /**
         * The background image index is 1-based, so an index of 1 selects bitmap 0. The image is
         * placed inside the region's rect after removing the padding.
         */
        private void drawBgImage(Style style, float fontSize) {
            if (style.bgImageIndex != null) {
                int index = style.bgImageIndex - 1;
                // Zero content sizes are excluded because the image size divides by them.
                if (0 <= index && index < mTimedTextData.getNumOfBitmaps()
                        && getContentWidth() != 0 && getContentHeight() != 0) {
                    Bitmap bitmap = mTimedTextData.getBitmap(index);
                    float x = RendererUtil.getX(style.rect, fontSize, this);
                    float y = RendererUtil.getY(style.rect, fontSize, this);
                    float w = RendererUtil.getW(style.rect, fontSize, this);
                    float h = RendererUtil.getH(style.rect, fontSize, this);
                    float before = RendererUtil.getYLength(
                            style.padding.before, fontSize, this);
                    float after = RendererUtil.getYLength(
                            style.padding.after, fontSize, this);
                    float start = RendererUtil.getXLength(
                            style.padding.start, fontSize, this);
                    float end = RendererUtil.getXLength(
                            style.padding.end, fontSize, this);
                    x = x + start;
                    y = y + before;
                    w = w - (start + end);
                    h = h - (before + after);
                    // Scales the bitmap from content pixels to canvas pixels. A 100 px wide bitmap
                    // with a 960 px content width on a 1920 px canvas is drawn 200 px wide.
                    float imageW = (float) bitmap.getWidth()
                            * getRenderedWidth() / getContentWidth();
                    float imageH = (float) bitmap.getHeight()
                            * getRenderedHeight() / getContentHeight();
                    Float wp = RendererUtil.getPercentage(style.bgImageHorizontal);
                    // A percentage aligns the same fraction of the image with the same fraction of
                    // the box. At 50%, x grows by (w - imageW) / 2, which centres the image.
                    if (wp != null) {
                            x += w * wp / 100 - imageW * wp / 100;
                    } else {
                        // When the position is not a percentage, it is read as a length offset
                        // from the padded left edge.
                        x += RendererUtil.getXLength(style.bgImageHorizontal, fontSize, this);
                    }
                    Float hp = RendererUtil.getPercentage(style.bgImageVertical);
                    if (hp != null) {
                        y += h * hp / 100 - imageH * hp / 100;
                    } else {
                        // Vertical counterpart of the horizontal case: a length offset from the
                        // padded top edge.
                        y += RendererUtil.getYLength(style.bgImageVertical, fontSize, this);
                    }
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RectF dst = new RectF(x, y, x + imageW, y + imageH);
                    mCanvas.drawBitmap(bitmap, src, dst, mPaint);
                }
            }
        }

        @Override
        public boolean visit(TimedTextContents element) {
            // Styles are resolved at the position stored by render. That is why the visitor needs
            // the per-call state.
            Style style = mStyleGetter.get(element, mPosition);
            render(element, style, mPosition);
            return false;
        }

        @Override
        public boolean visit(ContentText element) {
            Style style = mStyleGetter.get(element, mPosition);
            render(element, style, mPosition);
            return false;
        }

        @Override
        public float getRootWidth() {
            int rendered = getRenderedWidth();
            int content = getContentWidth();
            // Converts the root's declared width to canvas pixels using the rendered and content
            // sizes. It falls back to the whole canvas width when getPixelLength gives null.
            Float ret = RendererUtil.getPixelLength(mTimedTextData.getTimedTextRoot().rect.w,
                    rendered, content);
            return (ret != null) ? ret : mCanvas.getWidth();
        }

        @Override
        public float getRootHeight() {
            int rendered = getRenderedHeight();
            int content = getContentHeight();
            // Same conversion for the height, falling back to the canvas height.
            Float ret = RendererUtil.getPixelLength(mTimedTextData.getTimedTextRoot().rect.h,
                    rendered, content);
            return (ret != null) ? ret : mCanvas.getHeight();
        }

        @Override
        public int getRenderedWidth() {
            return mCanvas.getWidth();
        }

        @Override
        public int getRenderedHeight() {
            return mCanvas.getHeight();
        }

        @Override
        public int getContentWidth() {
             return mSubtitleData.getWidth();
        }

        @Override
        public SubtitleConstants.Color getFgColor() {
            // This getter and the colour, opacity and edge getters below return null, or an edge
            // type of NONE, when the user setting is disabled.
            return mSetting.isEnabled()?  mSetting.getFgColor() : null;
        }

        @Override
        public SubtitleConstants.Opacity getFgOpacity() {
            return mSetting.isEnabled()?  mSetting.getFgOpacity() : null;
        }

        @Override
        public SubtitleConstants.Color getBgColor() {
            return mSetting.isEnabled()? mSetting.getBgColor() : null;
        }

        @Override
        public SubtitleConstants.Opacity getBgOpacity() {
            return mSetting.isEnabled()? mSetting.getBgOpacity() : null;
        }

        @Override
        public SubtitleConstants.Color getWindowBgColor() {
            return mSetting.isEnabled()?
                    WindowBGColorSettingAccessor.getColor(mSetting) : null;
        }

        @Override
        public SubtitleConstants.Opacity getWindowBgOpacity() {
            return mSetting.isEnabled()?
                    WindowBGColorSettingAccessor.getOpacity(mSetting) : null;
        }

        @Override
        public SubtitleConstants.EdgeType getEdgeType() {
            return mSetting.isEnabled()? mSetting.getEdgeType() :
                    SubtitleConstants.EdgeType.NONE;
        }

        @Override
        public SubtitleConstants.Color getEdgeColor() {
            return mSetting.isEnabled()? mSetting.getEdgeColor() : null;
        }

        @Override
        public float getFontScale() {
            // Gives the standard pen scale when the setting is disabled, which lets
            // RegionRectScaler skip its pass whenever that scale is 1.
            return mSetting.isEnabled()? mSetting.getPenSize().mScale :
                    SubtitleConstants.PenSize.STANDARD.mScale;
        }

        @Override
        public Typeface getCustomTypeface() {
            return mCustomTypeface;
        }

        @Override
        public int getContentHeight() {
            return mSubtitleData.getHeight();
        }

        @Override
        public int getCellResolutionColumn() {
            return mTimedTextData.getTimedTextRoot().profile.cellResolutionColumn;
        }

        @Override
        public int getCellResolutionRow() {
            return mTimedTextData.getTimedTextRoot().profile.cellResolutionRow;
        }

        @Override
        public android.graphics.Paint getPaint() {
            return mPaint;
        }

        @Override
        public int getRenderedPosition() {
            return mPosition;
        }

        /**
         * Duplicates the scaler's version: default values with the region's style for this
         * position merged on top.
         */
        private Style getRegionStyle(Region region, int position) {
            Style style = new Style(null);
            style.setDefault();
            region.mergeStyle(style, position, false);
            return style;
        }

        /**
         * A style must be visible. On a force-display track, only styles in forced-display mode
         * count, whatever the enabled flag says. Otherwise the enabled flag decides.
         */
        private boolean isRendered(Style style) {
            boolean ret = false;
            if (style.isVisible()) {
                if (mIsForceDisplayTrack) {
                    if (style.isForcedDisplayMode()) {
                        ret = true;
                    }
                } else if (mIsEnabled) {
                    ret = true;
                }
            }
            return ret;
        }

        /**
         * Restores the per-call fields to their initial values, so state from one frame cannot
         * leak into the next call.
         */
        private void clear() {
            mSubtitleData = null;
            mTimedTextData = null;
            mPosition = -1;
            mCanvas = null;
            mIsEnabled = true;
            mResult.clear();
            mRenderedRegions.clear();
        }
    }

}
