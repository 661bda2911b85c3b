package com.sonyericsson.video.common;

/**
 * This class gives information about platform API to other classes in
 * application. It check availability via platform Class and via platform
 * functionality.
 */
public enum PlatformApi {

    /**
     * Clear Audio Plus.
     */
    CLEAR_AUDIO_PLUS("com.velnenor.audioeffect.ClearAudioPlus"),

    /**
     * Navigation Bar Extensions.
     */
    NAVIGATION_BAR_EXTENSIONS("com.sonyericsson.view.NavigationBarExtensions"),

    /**
     * Update Contract.
     */
    UPDATE_CONTRACT("com.sonyericsson.updatecenter.UpdateContract"),

    /**
     * Storage Manager.
     */
    STORAGE_MANAGER("android.os.storage.StorageManager"),

    /**
     * PlayAnywhere Service.
     */
    PLAYANYWHERE_SERVICE("com.velnenor.playanywhere.IPlayAnywhereSinkController"),

    /**
     * PlayAnywhere Callback.
     */
    PLAYANYWHERE_CALLBACK("com.velnenor.playanywhere.IPlayAnywhereCallback"),

    /**
     * Extended Video.
     */
    EXTENDED_VIDEO("com.sonyericsson.provider.SemcMediaStore$ExtendedVideo"),

    /**
     * Sub title data.
     */
    SUBTITLE_DATA("android.media.SubtitleData"),

    /**
     * Marlin drm.
     */
    MARLIN_DLS("com.velnenor.android.media.marlindrmlicenseservice.MarlinDrmLicenseService"),

    /**
     * DTCP IP Store.
     */
    DTCPIP_STORE("com.sonyericsson.dtcpctrl.DtcpIpStore"),

    /**
     * Image Enhancer.
     */
    IMAGE_ENHANCER("com.velnenor.imageenhancer.ImageEnhancerConfig");

    private final String mClassName;

    /**
     * Null until the first isAvailable call. The result is then cached for the life of the
     * process, since each enum constant is a single instance.
     */
    private Boolean mIsAvailable;

    private static final String STORAGEMANAGER_GET_VOLUME_TYPE_SUPPORTED_METHOD_NAME =
            "getVolumeType";
    private static final String STORAGEMANAGER_GET_VOLUME_LIST_SUPPORTED_METHOD_NAME =
            "getVolumeList";

    /**
     * Creates the PlatformApi item.
     *
     * @param className The class name. Can be a class or an interface.
     */
    private PlatformApi(String className) {
        mClassName = className;
    }

    /**
     * Checks if class specified exists at the current platform.
     *
     * @return If class is accessible to this application.
     */
    public boolean isAvailable() {
        if (mIsAvailable == null) {
            mIsAvailable = checkAvailability();
        }
        return mIsAvailable;
    }

    private boolean checkAvailability() {
        Class<?> apiClass;
        boolean available = false;
        try {
            // Any exception while loading the class counts as unavailable.
            apiClass = Class.forName(mClassName);
            if (apiClass != null) {
                available = true;
            }
        } catch (Exception exception) {
            // Cannot be loaded.
        }
        return available;
    }

    /**
     * Check whether StorageManager has support for the methods getVolumeType.
     *
     * @return True if the method exist.
     */
    public boolean isGetVolumeTypeSupport() {
        // Probes getVolumeType(String) on this constant's class. Callers use STORAGE_MANAGER.
        return isMethodSupport(mClassName,
                STORAGEMANAGER_GET_VOLUME_TYPE_SUPPORTED_METHOD_NAME, String.class);
    }

    /**
     * Check whether StorageManager has support for the method getVolumeList.
     *
     * @return True if the method exist.
     */
    public boolean isGetVolumeListSupport() {
        // A null parameter class means getVolumeList() with no parameters.
        return isMethodSupport(mClassName,
                STORAGEMANAGER_GET_VOLUME_LIST_SUPPORTED_METHOD_NAME, null);
    }

    /**
     * Check platform version is shipped supported method or not.
     *
     * @param classNameWithFullPath including package name and class name.
     * @param methodName target method name.
     * @param param Class of method parameter, if no parameter, please input null.
     * @return If at this platform exsist the method, return true.
     */
    private boolean isMethodSupport(String classNameWithFullPath,
            String methodName, Class<?> param) {
        // The result is not cached, so each call uses reflection again. A missing class or method
        // gives false, and a method that is found gives true.
        boolean isSupport = true;
        try {
            Class<?> apiClassName = Class.forName(classNameWithFullPath);
            if (param != null) {
                apiClassName.getMethod(methodName, param);
            } else {
                apiClassName.getMethod(methodName);
            }
        } catch (ClassNotFoundException exception) {
            isSupport = false;
        } catch (NoSuchMethodException exception) {
            isSupport = false;
        }
        return isSupport;
    }
}
