/*
 * Binds each video row to a list item showing its name, folder, modification date, size and
 * thumbnail. newView inflates the item and stores a ViewHolder as its tag. bindView fills the item
 * from the cursor and asks ThumbnailCache for the bitmap; on a miss it shows a placeholder and
 * posts a ThumbnailMessage. The cache's worker thread compares the ImageView's id tag before
 * setting the bitmap, so a row recycled to another video does not get a stale image. onDestroy
 * stops that worker and must be called once the adapter is no longer used.
 */
package com.sonyericsson.video.picker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.PathUtils;
import com.sonyericsson.video.common.StringConverter;

import java.sql.Date;
import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Custom adapter to display the correct resource (video thumbnail, video title 1..N)
 */
public class SimpleVideoCursorAdapter extends SimpleCursorAdapter {

    /**
     * LruCache counts entries by default, so up to 40 bitmaps are kept. ThumbnailCache also caps
     * its request queue at half of this, 20.
     */
    private static final int MAX_CACHE_SIZE = 40;

    private final DateFormat mDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
            DateFormat.SHORT, Locale.getDefault());

    private ThumbnailCache mCache = null;

    private BitmapDrawable mLoadingVideoIcon;

    public SimpleVideoCursorAdapter(Context appContext) {
        // Passes layout 0, a null cursor, empty column mappings and flags 0, so the parent does no
        // mapping and no automatic requery. newView and bindView build and fill the rows instead.
        super(appContext, 0, null, new String[] {}, new int[] {}, 0);
        mCache = new ThumbnailCache(MAX_CACHE_SIZE, appContext.getApplicationContext());
        mLoadingVideoIcon = (BitmapDrawable) appContext.getResources().getDrawable(
                R.drawable.video_default_thumbnail);
        // The shared placeholder is drawn without bitmap filtering or dithering.
        mLoadingVideoIcon.setFilterBitmap(false);
        mLoadingVideoIcon.setDither(false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long file_size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.file_name.setText(cursor.getString(cursor
                .getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
        viewHolder.file_date.setText(getHumanReadableDate(cursor.getLong(cursor
                .getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED))));
        viewHolder.file_size.setText(StringConverter.convertSize(context, file_size));

        // Column 1 of the projection holds the file path
        viewHolder.folder_name.setText(getReadableLocation(context,
                cursor.getString(1)));

        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        // The id tag is set before the cache lookup so that the worker thread and its main-thread
        // callback can tell whether this ImageView still shows the same row.
        viewHolder.image.setTag(Long.valueOf(id));
        Bitmap bm = mCache.get(id);
        if (bm != null) {
            viewHolder.image.setImageBitmap(bm);
        } else {
            viewHolder.image.setImageDrawable(mLoadingVideoIcon);
            mCache.post(new ThumbnailMessage(id, viewHolder.image));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return getListItemView(context, parent);
    }

    private View getListItemView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.picker_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        view.setTag(viewHolder);
        viewHolder.file_name = (TextView) view.findViewById(R.id.file_name);
        viewHolder.folder_name = (TextView) view.findViewById(R.id.folder_name);
        viewHolder.file_date = (TextView) view.findViewById(R.id.file_date);
        viewHolder.file_size = (TextView) view.findViewById(R.id.file_size);
        viewHolder.image = (ImageView) view.findViewById(R.id.image);
        return view;
    }

    private String getHumanReadableDate(long dateInSec) {
        // DATE_MODIFIED holds seconds, so 1,700 becomes 1,700,000 milliseconds before it is
        // formatted in the default locale's medium date and short time style.
        return mDateTimeFormat.format(new Date(dateInSec * 1000L));
    }

    private String getReadableLocation(Context context, String filePath) {
        // Returns an empty string for a null path or one on no listed volume. For volume
        // /mnt/sdcard and path /mnt/sdcard/Movies/clip.mp4, the split leaves /Movies/clip.mp4,
        // whose last slash is at index 7, so substring(1, 8) gives Movies/.
        String result = "";
        if (filePath != null) {
            List<String> volumes = PathUtils.getVolumeList(context);
            for (String volume : volumes) {
                if (filePath.startsWith(volume)) {
                    String[] location = filePath.split(volume);
                    if (location != null && location.length > 0) {
                        result = location[1].substring(1,
                                1 + location[1].lastIndexOf("/"));
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Holds the item's child views and is stored as the view's tag, so bindView avoids calling
     * findViewById for every row.
     */
    static class ViewHolder {
        public TextView file_name;

        public TextView folder_name;

        public TextView file_date;

        public TextView file_size;

        public ImageView image;
    }

    public void onDestroy() {
        // Stops the worker and evicts every entry, which recycles each cached bitmap. The cache
        // cannot be used afterwards.
        mCache.shutdown();
        mCache = null;
    }

}
