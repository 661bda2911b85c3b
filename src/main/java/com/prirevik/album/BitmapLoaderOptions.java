package com.prirevik.album;

/** Options for decoding a bitmap.
 */
public final class BitmapLoaderOptions
{
    /**
     * Fields are set once in the constructor and have no setters, so an instance never changes
     * after build(). The hash, the identifier and the cached description rely on that.
     */
    private int         width               = 0;
    private int         height              = 0;
    private int         rotation            = 0;
    private boolean     useExifOrientation  = true;
    private boolean     useExifThumbnail    = true;
    private BoxFit      boxFit;
    private ColorMode   colorMode;
    private boolean     useFallback;

    // Values used for equality, hashcode and debug output:
    private String  cachedDescription;
    private int     hash            = 0;
    private long    identifier      = 0;

    /** How to fit the source input with the desired output dimensions. */
    public static final class BoxFit
    {
        private final boolean stretch, crop, scaleSmallImages;

        /**
         * Private, so only the outer class creates a BoxFit, and it does so after
         * Builder.setBoxFit has rejected stretch together with crop.
         */
        private BoxFit( boolean stretch, boolean crop, boolean scaleSmallImages )
        {
            this.stretch = stretch;
            this.crop = crop;
            this.scaleSmallImages = scaleSmallImages;
        }

        public boolean getStretch()
        {
            return stretch;
        }

        public boolean getCrop()
        {
            return crop;
        }

        public boolean getScaleSmallImages()
        {
            return scaleSmallImages;
        }
    }

    private BitmapLoaderOptions
    (
            int width,
            int height,
            int rotation,
            boolean useExifOrientation,
            boolean useExifThumbnail,
            boolean stretch,
            boolean crop,
            boolean scaleSmallImages,
            boolean useFallback,
            ColorMode colorMode
    )
    {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.useExifOrientation = useExifOrientation;
        this.useExifThumbnail = useExifThumbnail;
        this.boxFit = new BoxFit( stretch, crop, scaleSmallImages );
        this.useFallback = useFallback;
        this.colorMode = colorMode;

        // Packs rotation and flags into the identifier used by the cache
        identifier = (rotation / 90) & 0xFF;
        // Bits 0-7 hold rotation / 90 and bits 8-11 hold the flags. For example, 270 degrees with
        // crop gives 3 | 1024 = 1027. Width, height, color mode, Exif thumbnail and fallback are
        // not part of the identifier, so the cache calls pass width and height alongside it.
        identifier |= (useExifOrientation ? 1 << 8 : 0);
        identifier |= (boxFit.getStretch() ? 1 << 9 : 0);
        identifier |= (boxFit.getCrop() ? 1 << 10 : 0);
        identifier |= (boxFit.getScaleSmallImages() ? 1 << 11 : 0);

        // Folds the 64-bit identifier into 32 bits, then mixes in the fields the identifier leaves
        // out. Objects equal under equals() therefore get the same hash.
        hash = (int)(identifier >>> 32) + (int)identifier;
        hash = 31 * hash + (useExifOrientation ? 1 : 0);
        hash = 31 * hash + (useExifThumbnail ? 1 : 0);
        hash = 31 * hash + (useFallback ? 1 : 0);
        hash = 31 * hash + width;
        hash = 31 * hash + height;
        hash = 31 * hash + colorMode.hashCode();
    }

    public BoxFit getBoxFit()
    {
        return boxFit;
    }

    /** The target width in pixels to decode down to. */
    final public int getWidth()
    {
        return this.width;
    }

    /** The target height in pixels to decode down to. */
    final public int getHeight()
    {
        return this.height;
    }

    /** The number of degrees to rotate the decoded image clockwise with. */
    final public int getRotation()
    {
        return this.rotation;
    }

    /**
     * Whether to use Exif orientation, a rotation tag in the image meta data.
     * Set by default.
     */
    final public boolean getUseExifOrientation()
    {
        return this.useExifOrientation;
    }

    /**
     * Whether to use the thumbnail contained in the Exif meta data.
     * Set by default.
     */
    final public boolean getUseExifThumbnail()
    {
        return this.useExifThumbnail;
    }

    /**
     * Whether to use a fallback image to display if an error occured.
     * Not set by default.
     */
    public boolean getUseFallback()
    {
        return this.useFallback;
    }

    /**
     * The color mode which will be used when loading bitmaps.
     * Set to RGB565 by default.
     */
    public ColorMode getColorMode()
    {
        return this.colorMode;
    }

    /** Identifier for these options. Used for looking up entries in the cache. */
    public long getIdentifier()
    {
        return identifier;
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final boolean equals( Object obj )
    {
        // Compares every field that hashCode covers. Color mode is compared by reference.
        if( obj instanceof BitmapLoaderOptions )
        {
            final BitmapLoaderOptions other = (BitmapLoaderOptions)obj;
            return
                    getWidth() == other.getWidth() &&
                            getHeight() == other.getHeight() &&
                            getRotation() == other.getRotation() &&
                            getUseExifOrientation() == other.getUseExifOrientation() &&
                            getUseExifThumbnail() == other.getUseExifThumbnail() &&
                            getUseFallback() == other.getUseFallback() &&
                            getColorMode() == other.getColorMode() &&
                            getBoxFit().getStretch() == other.getBoxFit().getStretch() &&
                            getBoxFit().getCrop() == other.getBoxFit().getCrop() &&
                            getBoxFit().getScaleSmallImages() == other.getBoxFit().getScaleSmallImages();
        }
        return false;
    }

    /** A human readable representation of this options object. */
    @Override
    public String toString()
    {
        // Built lazily on the first call. Threads racing here build equal strings because the
        // fields never change, so either result can be kept.
        if( null == cachedDescription )
        {
            StringBuffer sb = new StringBuffer( "BitmapLoaderOptions [" );
            sb.append( width ).append( " x " ).append( height );
            sb.append( ", " ).append( colorMode.toString() );
            if ( 0 != rotation )
                sb.append( ", rotate " ).append( rotation );
            if ( boxFit.getStretch() )
                sb.append( ", stretch" );
            if ( boxFit.getCrop() )
                sb.append( ", crop" );
            if ( boxFit.getScaleSmallImages() )
                sb.append( ", scale small images" );
            if ( useFallback )
                sb.append( ", using fallback" );
            if ( useExifOrientation )
                sb.append( ", use Exif orientation" );
            if ( useExifThumbnail )
                sb.append( ", use Exif thumbnail" );
            sb.append( "]" );
            cachedDescription = sb.toString();
        }
        return cachedDescription;
    }

    /** Used to create an instance of BitmapLoaderOptions. */
    public static class Builder
    {
        /**
         * Width and height start at 0, but both constructors go through setDimensions, so build()
         * never sees them unset.
         */
        private int         width               = 0;
        private int         height              = 0;

        private int         rotation            = 0;
        private boolean     useExifOrientation  = true;
        private boolean     useExifThumbnail    = true;
        private boolean     stretch             = false;
        private boolean     crop                = false;
        /**
         * Defaults are: small images are scaled, no fallback, and RGB565.
         */
        private boolean     scaleSmallImages    = true;
        private boolean     useFallback         = false;
        private ColorMode   colorMode           = ColorMode.RGB565;

        /**
         * Sets both the width and the height of the bitmap.
         */
        public Builder( int width, int height )
        {
            this.setDimensions( width, height );
        }

        /**
         * Creates a builder object which is initialized with the supplied BitmapLoaderOptions.
         * Using this construct it's possible to easily modify one attribute while retaining all other.
         */
        public Builder( BitmapLoaderOptions original )
        {
            // Goes through the setters, which re-run their checks. Values taken from a built
            // instance always pass them.
            setDimensions( original.getWidth(), original.getHeight() );
            setRotation( original.getRotation() );
            setUseExifOrientation( original.getUseExifOrientation() );
            setUseExifThumbnail( original.getUseExifThumbnail() );
            BitmapLoaderOptions.BoxFit boxFit = original.getBoxFit();
            setBoxFit( boxFit.getStretch(), boxFit.getCrop(), boxFit.getScaleSmallImages() );
            setUseFallback( original.getUseFallback() );
            setColorMode( original.getColorMode() );
        }

        /** Sets the desired image dimensions. */
        public Builder setDimensions( int width, int height )
        {
            // Zero or negative sizes are rejected; for example, (0, 480) throws.
            if( width <= 0 || height <= 0 )
            {
                throw new IllegalArgumentException("Width and height must be positive (was " + width + ", "+ height+")");
            }
            this.width = width;
            this.height = height;
            return this;
        }

        /** Sets which box fit strategy to use. See BitmapLoaderOptions.BoxFit for details.
         * @throws IllegalArgumentException if both stretch and crop is set to true.
         */
        public Builder setBoxFit( boolean stretch, boolean crop, boolean scaleSmallImages )
        {
            // Stretch and crop exclude each other, while scaleSmallImages combines with either.
            if( stretch && crop )
            {
                throw new IllegalArgumentException("Both stretch and crop was set to true in BoxFit");
            }
            this.stretch = stretch;
            this.crop = crop;
            this.scaleSmallImages = scaleSmallImages;
            return this;
        }

        /** Sets which rotation to apply to the decoded bitmap.
         * @param rotation the number of degrees to rotate. Must be a multiple of 90.
         * @throws IllegalArgumentException if the rotation is not a multiple of 90.
         */
        public Builder setRotation( int rotation )
        {
            // Only the remainder is checked, so negative values and values past 360 pass, e.g. -90
            // or 450. They reach the identifier as rotation / 90, so 450 gives 5.
            if( 0 != (rotation % 90))
            {
                throw new IllegalArgumentException( "Rotation must be a multiple of 90" );
            }
            this.rotation = rotation;
            return this;
        }

        /** Sets whether EXIF orientation shall be used if found in the image. */
        public Builder setUseExifOrientation( boolean useExifOrientation )
        {
            this.useExifOrientation = useExifOrientation;
            return this;
        }


        /** Sets whether the thumbnail contained in the Exif meta data shall be used.
         */
        public Builder setUseExifThumbnail( boolean useExifThumbnail )
        {
            this.useExifThumbnail = useExifThumbnail;
            return this;
        }

        /** Sets whether a fallback bitmap shall be loaded if an error occurs during loading.
         */
        public Builder setUseFallback( boolean useFallback )
        {
            this.useFallback = useFallback;
            return this;
        }

        /** Sets the color mode to use when loading bitmaps.
         * (Defaults to RGB565.)
         */
        public Builder setColorMode( ColorMode colorMode )
        {
            this.colorMode = colorMode;
            return this;
        }

        /**
         * A null color mode set through setColorMode makes this throw NullPointerException when
         * the constructor computes the hash.
         */
        public BitmapLoaderOptions build()
        {
            return new BitmapLoaderOptions
            (
                    this.width,
                    this.height,
                    this.rotation,
                    this.useExifOrientation,
                    this.useExifThumbnail,
                    this.stretch,
                    this.crop,
                    this.scaleSmallImages,
                    this.useFallback,
                    this.colorMode
            );
        }
    }
}
