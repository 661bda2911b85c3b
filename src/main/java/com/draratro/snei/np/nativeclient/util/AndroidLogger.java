/*
 * Adapts the commons-logging Log interface to android.util.Log, reached only through reflection so
 * the class still loads when Android is absent. A static initializer tries to load the Android
 * class once, and getLog hands out an instance only if that succeeded. Each logging call looks up
 * the matching static Android method by name and invokes it with a fixed tag. Any reflection
 * failure is swallowed, so logging never throws and level checks fall back to false.
 */
package com.draratro.snei.np.nativeclient.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;

/**
 * Commons-logging adapter that forwards to android.util.Log, accessed through
 * reflection so that this class also loads where Android is not available.
 */
public class AndroidLogger implements Log {

    private static final String PACKAGE_ANDROID_UTIL_LOG = "android.util.Log"; //$NON-NLS-1$

    /**
     * Passed as the first argument to every Android log call and to isLoggable, so all output
     * shares one tag.
     */
    private static final String TAG = "NP-API"; //$NON-NLS-1$
    /**
     * Names of static methods on android.util.Log; both fatal and error map to "e", and both trace
     * and debug map to "d".
     */
    private static final String METHOD_ERROR = "e"; //$NON-NLS-1$
    private static final String METHOD_WARN = "w"; //$NON-NLS-1$
    private static final String METHOD_INFO = "i"; //$NON-NLS-1$
    private static final String METHOD_DEBUG = "d"; //$NON-NLS-1$
    private static final String METHOD_IS_LOGGABLE = "isLoggable"; //$NON-NLS-1$
    /**
     * Names of static int level constants that isLoggable reads from the Android class.
     */
    private static final String FIELD_ERROR = "ERROR"; //$NON-NLS-1$
    private static final String FIELD_WARN = "WARN"; //$NON-NLS-1$
    private static final String FIELD_INFO = "INFO"; //$NON-NLS-1$
    private static final String FIELD_DEBUG = "DEBUG"; //$NON-NLS-1$

    /**
     * Null when the Android class is missing; the private constructor plus getLog keep instances
     * from existing in that case.
     */
    private static Class<?> androidUtilLogClass = null;

    static {
        try {
            androidUtilLogClass = Class.forName(PACKAGE_ANDROID_UTIL_LOG);
        } catch (ClassNotFoundException e) {
            androidUtilLogClass = null;
        }
    }

    private AndroidLogger() {
    }

    /**
     * Callers get null rather than a logger off Android and must check for it.
     */
    public static Log getLog() {
        return androidUtilLogClass != null ? new AndroidLogger() : null;
    }

    private void log(String methodName, Object message) {
        try {
            // The method is looked up again on every call, and String.valueOf turns a null message
            // into "null".
            Method method = androidUtilLogClass.getMethod(methodName, String.class, String.class);
            // The receiver is null because the Android log methods are static.
            method.invoke(null, TAG, String.valueOf(message));
        } catch (Exception e) {
            // ignore
        }
    }

    private void log(String methodName, Object message, Throwable throwable) {
        try {
            // Uses the overload that also takes a Throwable.
            Method method = androidUtilLogClass.getMethod(methodName, String.class, String.class, Throwable.class);
            method.invoke(null, TAG, String.valueOf(message), throwable);
        } catch (Exception e) {
            // ignore
        }
    }

    // Reads the level constant named fieldName from android.util.Log and checks it for this logger's tag.
    private boolean isLoggable(String fieldName) {
        // Stays false if the field, method or invoke fails, so a level then reads as disabled.
        boolean result = false;
        try {
            Field field = androidUtilLogClass.getField(fieldName);
            Method method = androidUtilLogClass.getMethod(METHOD_IS_LOGGABLE, String.class, Integer.TYPE);
            // For example, isDebugEnabled reads the DEBUG constant's int and asks isLoggable about
            // it for the tag.
            result = (Boolean) method.invoke(null, TAG, field.getInt(null));
        } catch (Exception e) {
            // ignore
        }

        return result;
    }

    @Override
    public void fatal(Object message) {
        log(METHOD_ERROR, message);
    }

    @Override
    public void fatal(Object message, Throwable throwable) {
        log(METHOD_ERROR, message, throwable);
    }

    @Override
    public void error(Object message) {
        log(METHOD_ERROR, message);
    }

    @Override
    public void error(Object message, Throwable throwable) {
        log(METHOD_ERROR, message, throwable);
    }

    @Override
    public void warn(Object message) {
        log(METHOD_WARN, message);
    }

    @Override
    public void warn(Object message, Throwable throwable) {
        log(METHOD_WARN, message, throwable);
    }

    @Override
    public void info(Object message) {
        log(METHOD_INFO, message);
    }

    @Override
    public void info(Object message, Throwable throwable) {
        log(METHOD_INFO, message, throwable);
    }

    @Override
    public void debug(Object message) {
        log(METHOD_DEBUG, message);
    }

    @Override
    public void debug(Object message, Throwable throwable) {
        log(METHOD_DEBUG, message, throwable);
    }

    @Override
    public void trace(Object message) {
        // Android has no trace level, so trace goes to debug output, and isTraceEnabled checks
        // DEBUG as well.
        log(METHOD_DEBUG, message);
    }

    @Override
    public void trace(Object message, Throwable throwable) {
        log(METHOD_DEBUG, message, throwable);
    }

    @Override
    public boolean isFatalEnabled() {
        // Fatal has no level of its own and reports whatever ERROR reports.
        return isLoggable(FIELD_ERROR);
    }

    @Override
    public boolean isErrorEnabled() {
        return isLoggable(FIELD_ERROR);
    }

    @Override
    public boolean isWarnEnabled() {
        return isLoggable(FIELD_WARN);
    }

    @Override
    public boolean isInfoEnabled() {
        return isLoggable(FIELD_INFO);
    }

    @Override
    public boolean isDebugEnabled() {
        return isLoggable(FIELD_DEBUG);
    }

    @Override
    public boolean isTraceEnabled() {
        return isLoggable(FIELD_DEBUG);
    }

}
