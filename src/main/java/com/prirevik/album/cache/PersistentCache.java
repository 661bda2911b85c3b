package com.prirevik.album.cache;

import android.graphics.Bitmap;

import com.prirevik.MutableBoolean;
import com.prirevik.album.BitmapLoaderOptions;
import com.prirevik.album.Cache;
import com.prirevik.album.Source;
import com.prirevik.album.SourceInfo;
import com.prirevik.jni.JniPeer;
import com.prirevik.utils.FileTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An implementation of the Cache interface that provides persistent storing of bitmaps.
 * <p>
 * <b>Note:</b> This class has a native implementation and does hence use system resources that have to
 * be released manually by calling {@link #close()} when the instance is no longer in use.
 * <p>
 * Another note: Instances of this class should be created using a PersistentCacheFactory object.
 * The factory ensures each cache path is only opened once.
 */
public class PersistentCache extends JniPeer implements Cache
{
    private final String path;
    private final int version;
    private AtomicBoolean closed = new AtomicBoolean();
    private PersistentCacheFactory factory;

    public static class PersistentCacheFactory implements CacheFactory
    {
        private final String basePath;
        /**
         * Static, so all factories share one map keyed by full path. Two factories with the same
         * base path return the same instance for the same name.
         */
        private final static Map< String, PersistentCache > openCaches = new HashMap< String, PersistentCache >();

        /**
         * Creates a cache factory in which new objects will have basePath as parent.
         */
        public PersistentCacheFactory( String basePath )
        {
            this.basePath = basePath;
        }

        @Override
        public PersistentCache getCache( String name, int version ) throws IOException
        {
            // This string becomes the instance's path, which close() passes to unregister, so the
            // key added and the key removed always match.
            String fullPath = FileTools.cleanUpSeparators( new StringBuilder( basePath ).append( "/" ).append( name ) );

            // The lock covers lookup, native creation and insertion, so two threads asking for one
            // path get one instance. Creating any cache waits on this lock.
            synchronized( openCaches )
            {
                PersistentCache cache = null;

                // See if it's already known
                if( openCaches.containsKey( fullPath ) )
                {
                    // An existing entry is returned as is, and its version is not compared. A
                    // different version argument still gets the instance opened with the first
                    // one.
                    cache = openCaches.get( fullPath );

                    // close() removes the entry, so entries in the map are expected to be open.
                    assert !cache.isClosed();
                }

                if( cache == null )
                {
                    // Completely new cache: Create one and save reference to it
                    PersistentCache pc = null;

                    try
                    {
                        pc = new PersistentCache( fullPath, version, this );
                    }
                    catch( IOException e )
                    {
                        // Rewrapped to add the path. The message and stack trace are copied, but
                        // the original is not set as cause. Nothing is added to the map on
                        // failure.
                        IOException ne = new IOException( "Failed creating cache at " + fullPath + ": " + e.getMessage() );
                        ne.setStackTrace( e.getStackTrace() );
                        throw ne;
                    }
                    cache = pc;
                    openCaches.put( fullPath, cache );
                }

                return cache;
            }
        }

        void unregister( String path )
        {
            synchronized( openCaches )
            {
                // close() calls this once per instance, with the path the instance was created
                // under.
                assert openCaches.containsKey( path );

                openCaches.remove( path );
            }
        }
    }

    /**
     * Creates a new PersistentCache using the given path and version.
     * Prefer a PersistentCacheFactory instead. Throws an exception if the cache could not be opened.
     */
    public PersistentCache( String path, int version, PersistentCacheFactory factory ) throws IOException
    {
        this.path = path;
        this.version = version;
        // The factory must be non-null, because close() calls unregister on it, and that method
        // asserts the path is registered, which getCache does.
        this.factory = factory;
        closed.set( false );

        nativeCreate( path, version );
    }

    /** Finds the Bitmap corresponding to the given source and options.
     */
    @Override
    public synchronized Bitmap getBitmap( Source source, BitmapLoaderOptions decodeOptions, SourceInfo outSourceInfo, MutableBoolean validityOut ) throws IOException, IllegalStateException
    {
        // The lookup passes the source identifier plus the options identifier, width and height.
        // Color mode goes by ordinal, so reordering the ColorMode constants changes the value
        // native code receives.
        return nativeGetBitmap( source.getIdentifier(), decodeOptions.getIdentifier(), decodeOptions.getWidth(), decodeOptions.getHeight(), decodeOptions.getColorMode().ordinal(), decodeOptions.getUseFallback(), outSourceInfo, validityOut );
    }

    /**
     * Adds a Bitmap to the cache.
     */
    @Override
    public synchronized void put( Source source, BitmapLoaderOptions runOptions, Bitmap bitmap, SourceInfo sourceInfo ) throws IOException, IllegalStateException
    {
        BitmapLoaderOptions.BoxFit boxFit = runOptions.getBoxFit();
        // sourceInfo must be non-null. Rotation and box fit are sent both inside the options
        // identifier and as separate values.
        nativePut( source.getIdentifier(), runOptions.getIdentifier(), runOptions.getWidth(), runOptions.getHeight(), runOptions.getRotation(), runOptions.getColorMode().ordinal(), boxFit.getStretch(), boxFit.getCrop(), boxFit.getScaleSmallImages(), bitmap, sourceInfo.getWidth(), sourceInfo.getHeight(), sourceInfo.getRotation(), sourceInfo.getExpiryTime() );
    }

    /**
     * Sets the expiry time for a certain cache entry.
     */
    @Override
    public synchronized void setExpiryTime( Source source, long expiryTime ) throws IOException, IllegalStateException
    {
        nativeSetExpiryTime( source.getIdentifier(), expiryTime );
    }

    /**
     * Removes a Source from the cache.
     */
    @Override
    public void remove( Source source, BitmapLoaderOptions options ) throws IOException, IllegalStateException
    {
        nativeRemove( source.getIdentifier(), options.getIdentifier(), options.getWidth(), options.getHeight() );
    }

    /**
     * Removes the specified Source from all the cache's types.
     */
    @Override
    public void remove( Source source ) throws IOException, IllegalStateException
    {
        nativeRemoveFromAllTypes( source.getIdentifier() );
    }

    /**
     * Returns true if the specified Source is contained in the cache.
     */
    @Override
    public boolean contains( Source source, BitmapLoaderOptions options ) throws IOException, IllegalStateException
    {
        return nativeContains( source.getIdentifier(), options.getIdentifier(), options.getWidth(), options.getHeight() );
    }

    /**
     * Returns true if the specified Source is contained in any of the cache's types.
     */
    @Override
    public boolean contains( Source source ) throws IOException, IllegalStateException
    {
        return nativeContainsInAnyType( source.getIdentifier() );
    }

    /**
     * Retrieves the sourceInfo of the specified Source from the cache.
     * Returns false if the specified Source is not contained in the cache.
     */
    @Override
    public boolean getSourceInfo( Source source, SourceInfo outInfo ) throws IOException, IllegalStateException
    {
        return nativeGetSourceInfo( source.getIdentifier(), outInfo );
    }

    /**
     * Removes all entities from the cache.
     */
    @Override
    public void clear() throws IOException, IllegalStateException
    {
        nativeClear();
    }

    /**
     * Release native resources. The factory's reference to this instance is removed
     * so that it can be released properly.
     */
    @Override
    public synchronized void close()
    {
        // compareAndSet lets only the first caller proceed, so repeated or concurrent close()
        // calls free native resources once. Unregistering before nativeClose means a later
        // getCache for this path creates a new instance instead of returning this one.
        if( closed.compareAndSet( false, true ) )
        {
            factory.unregister( path );
            factory = null;
            nativeClose();
        }
    }

    /**
     * Returns true if close() has been dispatched.
     */
    @Override
    public boolean isClosed()
    {
        return closed.get();
    }

    @Override
    public String toString()
    {
        return new StringBuilder( path ).append( " (" ).append( version ).append( ")" ).toString();
    }

    private native static void nativeClassInit();
    private native void nativeCreate( String path, int version ) throws IOException;
    private native void nativePut( long sourceIdentifier, long optionsIdentifier, int optionsWidth, int optionsHeight, int optionsRotate, int pixelformat, boolean stretch, boolean crop, boolean scaleSmallImages, Bitmap bitmap, int sourceWidth, int sourceHeight, int sourceRotate, long expiryTime ) throws IOException, IllegalStateException;
    private native Bitmap nativeGetBitmap( long sourceIdentifier, long optionsIdentifier, int optionsWidth, int optionsHeight, int pixelformat, boolean useFallback, SourceInfo integerOutputValues, MutableBoolean booleanOutputValues ) throws IOException, IllegalStateException;
    private native void nativeSetExpiryTime( long sourceIdentifier, long expiryTime ) throws IOException, IllegalStateException;
    private native void nativeRemove( long sourceIdentifier, long optionsIdentifier, int optionsWidth, int optionsHeight ) throws IOException, IllegalStateException;
    private native void nativeRemoveFromAllTypes( long sourceIdentifier ) throws IOException, IllegalStateException;
    private native boolean nativeContains( long sourceIdentifier, long optionsIdentifier, int optionsWidth, int optionsHeight ) throws IOException, IllegalStateException;
    private native boolean nativeContainsInAnyType( long sourceIdentifier ) throws IOException, IllegalStateException;
    private native boolean nativeGetSourceInfo( long sourceIdentifier, SourceInfo outInfo );
    private native void nativeClear() throws IOException, IllegalStateException;
    private native void nativeClose();

    static
    {
        // Runs once when the class is loaded, before any instance can call a native method.
        nativeClassInit();
    }
}
