/*
 * Supplies tiles held in a list to a browser view as rows of inflated item views, taking layout
 * and view ids from a ViewType entry. getCount caps how many tiles are shown, getRowView and
 * findContainer give the row layout and the container that holds the items, and getView fills one
 * item view from a Tile. Each item view gets a thumbnail, a title, an optional sub text and sub
 * image, and click and long-click handlers that call back into the tile. Tiles that report
 * themselves unavailable are drawn in the sleep colours. Subclasses fill mItems, and the
 * cursor-based newView and bindView do nothing here.
 */
package com.sonyericsson.video.browser;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.portal.provider.Tile;
import com.sonyericsson.video.common.AccessibilityHelper;
import com.sonyericsson.video.common.BidiUtils;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.widget.BrowserAdapter;

import java.util.ArrayList;
import java.util.List;

class PortalAdapterBase extends BrowserAdapter {

    /**
     * Tiles backing the adapter; subclasses add to it and getView indexes into it by position, so
     * every position below getCount must exist here.
     */
    protected final List<Tile> mItems = new ArrayList<Tile>();

    private final Context mContext;

    private final ViewType mViewType;

    private final LayoutInflater mInflater;

    /**
     * Pixel gap between posters, read once from resources so getSpanBetweenItems returns a fixed
     * value.
     */
    private final int mSpanBetweenItems;

    /**
     * Upper bound used by getCount; a negative value means no limit.
     */
    private final int mMaxNumOfItems;

    private final int mNumOfColumns;

    private final ContextMenuBuilder mContextMenuBuilder;

    PortalAdapterBase(Context context, ContextMenuBuilder contextMenuBuilder, int numOfColumns,
            ViewType viewType, int maxItems) {
        super(context);
        // Only the context and column count are checked. The view type must not be null, since
        // getView and getRowView read ids from it, while a null menu builder only turns off the
        // popup button and long-click handling.
        if (context == null) {
            throw new IllegalArgumentException("Parameters must not be null.");
        }
        if (numOfColumns < 1) {
            throw new IllegalArgumentException(
                    "Num of columns should be greater than 0.");
        }
        mContext = context;
        mNumOfColumns = numOfColumns;
        mSpanBetweenItems = context.getResources().getDimensionPixelSize(
                R.dimen.margins_between_posters);
        mViewType = viewType;
        mContextMenuBuilder = contextMenuBuilder;
        mInflater = LayoutInflater.from(context);
        mMaxNumOfItems = maxItems;
    }

    @Override
    public void init() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public int getNumOfColumns() {
        return mNumOfColumns;
    }

    @Override
    public int getSpanBetweenItems() {
        return mSpanBetweenItems;
    }

    @Override
    public int getCount() {
        // Caps the count at mMaxNumOfItems when it is zero or more. With a cap of 4 and 6 tiles
        // this returns 4, with 3 tiles it returns 3, and with the -1 passed by ShortcutsFragment
        // every tile is counted.
        if (mMaxNumOfItems >= 0) {
            return mItems == null ? 0 :
                mItems.size() > mMaxNumOfItems ? mMaxNumOfItems : mItems.size();
        } else {
            return mItems.size();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated from the type's item layout on each call, so colours or
        // visibility set for an earlier item never carry over into this one.
        View view = mInflater.inflate(mViewType.mLayoutId, null);
        final Tile item = mItems.get(position);
        // A null tile at this position yields a null view instead of a filled one.
        if (item == null) {
            view = null;
        } else {
            ImageView thumbnail = (ImageView) view.findViewById(
                    mViewType.mThumbnailId);
            thumbnail.setVisibility(View.VISIBLE);
            // Clears any background from the layout so only the tile's drawable shows, fetched at
            // the size the view type asks for.
            thumbnail.setBackground(null);
            thumbnail.setImageDrawable(item.getDrawable(mViewType.mSizeType));
            TextView title = (TextView) view.findViewById(
                    mViewType.mTextId);
            title.setVisibility(View.VISIBLE);
            title.setText(item.getText());

            // Only unavailable tiles change colour; available ones keep the layout's default text
            // colour.
            if (!item.isAvailable()) {
                title.setTextColor(ResourceUtils.getColor(mContext, R.color.title_sleep_color));
            }
            // -1 marks a view type without this view, and the sub icon and feedback ids follow the
            // same convention.
            if (mViewType.mSubTextId != -1) {
                TextView subTextView = (TextView) view.findViewById(mViewType.mSubTextId);
                if (item.getSubText() != null) {
                    subTextView.setVisibility(View.VISIBLE);
                    subTextView.setText(item.getSubText());
                    if (!item.isAvailable()) {
                        subTextView.setTextColor(ResourceUtils.getColor(mContext,
                                R.color.sub_text_sleep_color));
                    }
                }
                // The sub image is drawn as a compound drawable beside the sub text, and
                // setSubImage makes the text view visible even when there is no sub text.
                if (item.getSubImage() != null) {
                    setSubImage(subTextView, item.getSubImage());
                }
            }

            if (mViewType.mSubIconId != -1) {
                ImageView subImage = (ImageView) view.findViewById(mViewType.mSubIconId);
                if (item.getSubImage() != null) {
                    subImage.setImageDrawable(item.getSubImage());
                    subImage.setVisibility(View.VISIBLE);
                } else if (item.getIndicatorIcon() > 0) {
                    subImage.setImageResource(item.getIndicatorIcon());
                    subImage.setVisibility(View.VISIBLE);
                }
            }

            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    item.performClickAction();
                }
            };
            // With a feedback id the click goes to that child view. Otherwise the whole item view
            // takes the click and is made focusable so key navigation can reach it.
            if (mViewType.mFeedBackId != -1) {
                View feedBack =
                        view.findViewById(mViewType.mFeedBackId);
                feedBack.setOnClickListener(listener);
            } else {
                view.setOnClickListener(listener);
                view.setFocusable(true);
            }

            // Long-click handling is set up only when a menu builder was supplied and the tile has
            // a long-click action. The popup button, if the layout has one, opens the same action
            // with a plain click.
            if (mContextMenuBuilder != null) {
                if (item.hasLongClickAction()) {
                    View popupButton = view.findViewById(R.id.popup_button);
                    if (popupButton != null) {
                        popupButton.setVisibility(View.VISIBLE);
                        popupButton.setContentDescription(AccessibilityHelper.
                                getPopupButtonDescription(mContext));
                        popupButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                item.performLongClickAction(view, mContextMenuBuilder);
                            }
                        });
                    }
                    View.OnLongClickListener longclicklistener = new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returns the tile's result so the view knows whether the long click
                            // was consumed.
                            return item.performLongClickAction(v, mContextMenuBuilder);
                        }
                    };
                    view.setOnLongClickListener(longclicklistener);
                }
            }

        }
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Cursor-based binding is not used; items come from mItems through getView.
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View getRowView(LayoutInflater inflater) {
        // Inflated without a parent, so the caller attaches the row itself; findContainer then
        // finds the LinearLayout inside it that holds the items.
        return inflater.inflate(mViewType.mRowLayoutId, null);
    }

    @Override
    public LinearLayout findContainer(View rowView) {
        return (LinearLayout) rowView.findViewById(R.id.item_container);
    }

    /**
     * Bundles the layout and view ids that getView and getRowView use for one look. LIST is the
     * only entry, and its constructor always leaves the sub icon and feedback ids at -1.
     */
    enum ViewType {
        LIST(R.layout.listitem_row, R.layout.listitem_shortcut,
                R.id.list_item_thumbnail, R.id.list_item_title, R.id.list_item_second,
                Tile.SizeType.SMALL);

        protected final int mRowLayoutId;

        protected final int mLayoutId;

        protected final int mThumbnailId;

        protected final int mTextId;

        protected final int mSubTextId;

        protected final Tile.SizeType mSizeType;

        protected final int mFeedBackId;

        protected final int mSubIconId;

        ViewType(int rowLayoutId, int layoutId, int thumbnailId, int textId, int subTextId,
                Tile.SizeType sizeType) {
            mRowLayoutId = rowLayoutId;
            mLayoutId = layoutId;
            mThumbnailId = thumbnailId;
            mTextId = textId;
            mSubTextId = subTextId;
            mSubIconId = -1;
            mSizeType = sizeType;
            mFeedBackId = -1;
        }
    }

    /**
     * Places the sub image at one side of the text and swaps the sides for right-to-left
     * languages. For LIST it sits on the left in left-to-right text and on the right in
     * right-to-left text, and other view types mirror that.
     */
    private void setSubImage(TextView textView, Drawable subImage) {
        textView.setVisibility(View.VISIBLE);
        if (BidiUtils.isRtlLanguage(mContext)) {
            if (mViewType == ViewType.LIST) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, subImage, null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(subImage, null, null, null);
            }
        } else {
            if (mViewType == ViewType.LIST) {
                textView.setCompoundDrawablesWithIntrinsicBounds(subImage, null, null, null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, subImage, null);
            }
        }
    }
}
