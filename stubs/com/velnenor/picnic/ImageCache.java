// Stand-in for the vendor image cache library (picnic): decodes images (files, URLs, video
// frames) on worker threads and keeps the results in a size-bounded file cache.
package com.velnenor.picnic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCache {

    public interface ImageListener {
        void onImageRetrieveSuccess(DecodedImage image, Object requestObj);

        void onImageRetrieveFail(ErrorInfo err, Object requestObj);
    }

    private final File mDir;
    private final long mMaxBytes;
    private final DrmStreamFactory mDrmStreamFactory;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private volatile boolean mClosed;

    public ImageCache(File dir, long maxBytes, DrmStreamFactory drmStreamFactory) {
        mDir = dir;
        mMaxBytes = maxBytes;
        mDrmStreamFactory = drmStreamFactory;
    }

    public void retrieveImage(final ImageRequest request) {
        if (mClosed) {
            throw new IllegalStateException("ImageCache is closed");
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    bitmap = retrieve(request);
                } catch (IOException | RuntimeException e) {
                    error = e.toString();
                }
                if (mClosed) {
                    return;
                }
                if (bitmap != null) {
                    request.mListener.onImageRetrieveSuccess(new DecodedImage(bitmap),
                            request.mRequestObject);
                } else {
                    request.mListener.onImageRetrieveFail(
                            new ErrorInfo(error != null ? error : "cannot decode " + request.mPath),
                            request.mRequestObject);
                }
            }
        });
    }

    public synchronized void purgeItemWithKey(String key, Object unused) {
        String prefix = fileKey(key);
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(prefix)) {
                    f.delete();
                }
            }
        }
    }

    public void close() {
        mClosed = true;
        mExecutor.shutdownNow();
    }

    private static String fileKey(String key) {
        return Uri.encode(key) + "_";
    }

    private Bitmap retrieve(ImageRequest request) throws IOException {
        ImageRequestConfig config = request.mConfig;
        File cached = new File(mDir, fileKey(request.mCacheKey) + config.mWidth + "x" + config.mHeight);
        if (config.mUseCaching && cached.isFile()) {
            Bitmap bitmap = decode(readAll(new FileInputStream(cached)), config);
            if (bitmap != null) {
                cached.setLastModified(System.currentTimeMillis());
                return bitmap;
            }
        }
        Bitmap bitmap = transform(load(request), config.mWidth, config.mHeight, request.mRotation);
        if (bitmap != null && config.mUseCaching) {
            store(cached, bitmap);
        }
        return bitmap;
    }

    private Bitmap load(ImageRequest request) throws IOException {
        String path = request.mPath;
        String mimeType = request.mMimeType;
        if (mDrmStreamFactory != null) {
            if (mimeType == null) {
                mimeType = mDrmStreamFactory.getMimeType(path);
            }
            if (mDrmStreamFactory.isDrm(path)) {
                InputStream in = mDrmStreamFactory.acquireStream(path);
                return in == null ? null : decode(readAll(in), request.mConfig);
            }
        }
        boolean remote = path.startsWith("http:") || path.startsWith("https:");
        if (mimeType != null && mimeType.startsWith("video")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (remote) {
                    retriever.setDataSource(path, new HashMap<String, String>());
                } else {
                    retriever.setDataSource(path);
                }
                return retriever.getFrameAtTime();
            } finally {
                retriever.release();
            }
        }
        InputStream in = remote ? new URL(path).openStream() : new FileInputStream(path);
        return decode(readAll(in), request.mConfig);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Decodes at the largest power-of-two reduction still covering the wanted size. */
    private static Bitmap decode(byte[] data, ImageRequestConfig config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        if (config.mWidth > 0 && config.mHeight > 0) {
            while (opts.outWidth / (sample * 2) >= config.mWidth
                    && opts.outHeight / (sample * 2) >= config.mHeight) {
                sample *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = config.mConfig;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /** Scales down to cover width x height, keeping the aspect, and rotates. */
    private static Bitmap transform(Bitmap src, int width, int height, int rotation) {
        if (src == null) {
            return null;
        }
        float scale = 1f;
        if (width > 0 && height > 0) {
            scale = Math.min(1f, Math.max((float) width / src.getWidth(),
                    (float) height / src.getHeight()));
        }
        if (scale == 1f && rotation == 0) {
            return src;
        }
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postRotate(rotation);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    private synchronized void store(File file, Bitmap bitmap) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        File[] files = mDir.listFiles();
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // The least recently used files go first until the cache fits its limit.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; total > mMaxBytes && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
