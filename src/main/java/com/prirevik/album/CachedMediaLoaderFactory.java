package com.prirevik.album;

import android.content.Context;
import android.os.Environment;

import com.prirevik.album.cache.CacheManager;
import com.prirevik.album.cache.PersistentCache;
import com.prirevik.album.medialoaders.BitmapDecoderChain;
import com.prirevik.album.medialoaders.CAPSBitmapDecoder;
import com.prirevik.album.medialoaders.CachedBitmapLoader;
import com.prirevik.album.medialoaders.GenericBitmapDecoder;
import com.prirevik.album.medialoaders.StandardBitmapDecoder;
import com.prirevik.album.medialoaders.async.AsyncCachedBitmapLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CachedMediaLoaderFactory {
    private CacheManager cacheController;

    private static final int defaultPriority = 1;
    private static final int defaultQueueSize = 5;
    private static final String cacheDirName = "prirevik_cache";
    /**
     * 100,000,000 bytes, about 95 MiB. Only the Context constructor uses it.
     */
    private static final int maxCacheBytes = 100000000;

    /** If a cache location is known on forehand, it can be given directly.
     * @param path the absoluate path which the cache shall be stored in
     * @param targetSize The expected size in bytes.
     */
    public CachedMediaLoaderFactory( String path, int targetSize ) throws IOException {
        openCache( path, targetSize );
    }

    /** Uses the {@link Context#getExternalCacheDir()} method to find a suitable cache location.
     * If it is not yet mounted, it tries to wait until it is.
     * @param context the application context
     * @param timeoutMillis how long to try accessing the file system
     * @throws FileNotFoundException if the cache directory could not be retrieved in time
     * @throws InterruptedException if the thread was interrupted
     * @throws IOException if the cache exists but failed to open it
     */
    public CachedMediaLoaderFactory( Context context, long timeoutMillis ) throws InterruptedException, IOException {
        // The do-while makes at least one attempt even when timeoutMillis is 0. It polls every 1
        // ms until storage is mounted and getExternalCacheDir returns a path.
        long start = System.currentTimeMillis();
        do {
            if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ){
                // Mounted, retrieve cache path
                File cacheDir = context.getExternalCacheDir();
                if( cacheDir != null )
                {
                    // Got a path! Attempt to load the cache.
                    openCache( cacheDir.getAbsolutePath() + File.separator + cacheDirName, maxCacheBytes );
                    return;
                }
            }
            // Not available yet, sleep then retry
            Thread.sleep( 1 );
        } while ( (System.currentTimeMillis() - start) < timeoutMillis /* until a file or timeout */ );
        // Reached when the timeout passes without a usable directory. An IOException from
        // openCache propagates instead of being retried.
        throw new FileNotFoundException("Could not open external cache directory");
    }

    public BitmapLoader createCachedLoader(){
        BitmapDecoderChain decoders = createDecoders();
        // Every constructor either sets cacheController or throws, so it is non-null here.
        return new CachedBitmapLoader(decoders, cacheController);
    }

    public AsyncBitmapLoader createAsyncCachedLoader()
    {
        // Defaults are: cache priority 1, 4 threads, thread priority 1, queue size 5.
        return createAsyncCachedLoader(
                defaultPriority,
                4,
                defaultPriority,
                defaultQueueSize
        );
    }

    /** Creates an AsyncCachedBitmapLoader that can be configured */
    public AsyncBitmapLoader createAsyncCachedLoader( int cachePriority,
                                                             int maxThreads,
                                                             int threadPriority,
                                                             int queueSize )
    {
        // The constructor takes maxThreads, cachePriority, queueSize, threadPriority in that
        // order, which differs from this method's parameters. Keep them matched by name.
        return new AsyncCachedBitmapLoader
                (
                        maxThreads,
                        cachePriority,
                        queueSize,
                        threadPriority,
                        cacheController
                );
    }

    public CacheController getCacheController(){
        return cacheController;
    }

    private void openCache( String path, int targetCacheBytes) throws IOException {
        try {
            PersistentCache.PersistentCacheFactory cacheFactory = new PersistentCache.PersistentCacheFactory( path );
            cacheController = new CacheManager( cacheFactory, targetCacheBytes );
        }
        catch (IllegalArgumentException e)
        {
            // IllegalArgumentException and IOException pass through unchanged. Any other
            // Throwable, Errors included, is wrapped in a RuntimeException with it as cause.
            throw e;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throw new RuntimeException( "Could not open cache", e );
        }
    }

    private BitmapDecoderChain createDecoders()
    {
        // A new chain is built on every call, so loaders from createCachedLoader share no decoder
        // instances. Decoders are added in this order.
        BitmapDecoderChain chain = new BitmapDecoderChain();

        chain.addDecoder( new CAPSBitmapDecoder() );
        chain.addDecoder( new GenericBitmapDecoder() );
        chain.addDecoder( new StandardBitmapDecoder() );

        return chain;
    }
}
