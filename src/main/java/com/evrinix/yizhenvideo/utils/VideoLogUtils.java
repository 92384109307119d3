/*
 * Wraps android.util.Log so that every console call is emitted only while ConfigSDK reports debug
 * mode. It also builds tags that fit within 23 characters, trims throwable stack traces, and hands
 * file logging to VideoFileUtil. videoLog is the one path not gated by debug mode: it timestamps a
 * line and appends it to the SD-card log file on a new background thread.
 */
package com.evrinix.yizhenvideo.utils;

import android.text.TextUtils;
import android.util.Log;

import com.evrinix.yizhenvideo.constants.ConfigSDK;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class VideoLogUtils {

    /**
     * Don't use {@link Log} directly, use {@link VideoLogUtils} instead, we can turn off debug logging on a
     * lower level so all debugging info for the application can be easily switched
     */

    /**
     * Max LOG TAG LENGTH
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * LOG PREFIX
     */
    private static final String LOG_PREFIX = "FamilyDoctor_";
    /**
     * The prefix "FamilyDoctor_" is 13 characters, which leaves 10 characters for the class or tag
     * part.
     */
    private static final int LOG_PREFIX_LENGTH = VideoLogUtils.LOG_PREFIX.length();

    public static void d(String msg) {
        if (ConfigSDK.getInstance().isDebug()) {
            Log.d(LOG_PREFIX, msg);
        }

    }

    public static void d(String tag, String msg) {
        // Null messages are skipped here, while the other overloads pass whatever message they
        // receive straight to Log.
        if (ConfigSDK.getInstance().isDebug() && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable e) {
        if (ConfigSDK.getInstance().isDebug()) {
            Log.d(tag, msg, e);
        }
    }

    public static void e(Class<?> clazz, Throwable e) {
        if (!ConfigSDK.getInstance().isDebug()) {
            return;
        }

        Log.e(makeLogTag(clazz), "", e);
    }

    public static void e(String msg) {
        if (ConfigSDK.getInstance().isDebug()) {
            Log.e(LOG_PREFIX, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ConfigSDK.getInstance().isDebug()) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (ConfigSDK.getInstance().isDebug()) {
            Log.e(tag, msg, e);
        }
    }

    public static void e(Throwable e) {
        if (ConfigSDK.getInstance().isDebug()) {
            Log.e(LOG_PREFIX, "", e);
        }

    }

    public static void i(String msg) {
        if (ConfigSDK.getInstance().isDebug()) {
            Log.i(LOG_PREFIX, msg);
        }

    }

    public static void i(String tag, String msg) {
        if (ConfigSDK.getInstance().isDebug()) {
            Log.i(tag, msg);
        }

    }

    public static void jw(Object o, Throwable e) {
        if (ConfigSDK.getInstance().isDebug()) {
            // The throwable passed in is modified in place by filterThrowable, so any later print
            // of the same object also shows only its top frame.
            Log.w(getPureClassName(o), "", filterThrowable(e));
        }

    }

    /**
     * 打印异常日志
     *
     * @param t
     */
    public static void logException(Throwable t) {
        if (ConfigSDK.getInstance().isDebug()) {
            Log.e("", "", t);
        }

    }

    public static void logToFile(String content, String fileName) {
        if (ConfigSDK.getInstance().isDebug()) {
            // The fileName here is a full path, and content is appended as one line through
            // writeStringToFile.
            VideoFileUtil.writeStringToFile(content, fileName);
        }
    }


    /**
     * Not gated by debug mode, so this writes to the log file in release builds as well.
     */
    public static void videoLog(final String content) {
        try {
            // Each call starts its own thread, so the caller never waits on file I/O.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The timestamp and the content are joined with no separator, for example
                    // "2020-01-02 03:04:05started".
                    VideoFileUtil.writeLogLine(VideoLogUtils.formatDate(System.currentTimeMillis() + "") + content);
                }
            }).start();

        } catch (final Exception e) {
            VideoLogUtils.e(LOG_PREFIX, "-----------videoLog error");
        }
    }

    public static String formatDate(final String date) {
        if (!TextUtils.isEmpty(date)) {
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The string must hold epoch milliseconds; non-numeric text makes parseLong throw
            // NumberFormatException.
            final long currentTime = Long.parseLong(date);
            return formatter.format(new Date(currentTime));
        }
        return "";
    }

    public static String makeLogTag(Class<?> clazz) {
        return makeLogTag(clazz.getSimpleName());
    }

    public static String makeLogTag(String str) {
        // Strings of up to 10 characters are kept whole, giving at most 23 characters in total.
        if (str.length() > MAX_LOG_TAG_LENGTH - VideoLogUtils.LOG_PREFIX_LENGTH) {
            // Longer strings are cut to 9 characters, so "VideoFileUtil" becomes
            // "FamilyDoctor_VideoFile", which is 22 characters.
            int endIndex = MAX_LOG_TAG_LENGTH - VideoLogUtils.LOG_PREFIX_LENGTH - 1;
            return VideoLogUtils.LOG_PREFIX + str.substring(0, endIndex);
        }

        return VideoLogUtils.LOG_PREFIX + str;
    }

    public static void w(String msg) {
        if (ConfigSDK.getInstance().isDebug()) {
            Log.w(LOG_PREFIX, msg);
        }

    }

    /**
     * 过滤throwable信息，仅记录exception抛出的点及exception的toString方法值
     */
    private static Throwable filterThrowable(Throwable throwable) {
        StackTraceElement[] traceElements = throwable.getStackTrace();
        StackTraceElement[] targetTraceElements = {
            traceElements[0]
        };
        // Only the first frame, the point where the throwable was raised, is kept and the rest of
        // the trace is discarded.
        throwable.setStackTrace(targetTraceElements);
        return throwable;
    }

    /**
     * 获取不带包名的类名
     *
     * @param object
     * @return 类名
     */
    private static String getPureClassName(Object object) {
        if (null == object) {
            return null;
        }
        String classInfo = object.getClass().getName();
        // A String argument is used as the tag text itself rather than yielding the tag "String".
        if ("java.lang.String".equals(classInfo)) { // 把字符串作为类名时，直接使用字符串打印即可
            return object.toString();
        }
        int dotIndex = classInfo.lastIndexOf(".");
        // Strips the package part, so "com.example.Foo" gives "Foo"; a nested class keeps its
        // outer name, as in "Outer$Inner".
        if (dotIndex > 0) {
            return classInfo.substring(dotIndex + 1);
        } else {
            return classInfo;
        }
    }
}
