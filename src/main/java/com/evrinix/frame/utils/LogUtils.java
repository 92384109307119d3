/*
 * Wrappers over android.util.Log that print only while ConfigNet reports debug mode. Each uses
 * either a caller-given tag or the fixed prefix as its tag. makeLogTag, which FileUtil also uses,
 * prefixes a class name and shortens it. Two methods write to files instead: logToFile appends to
 * a caller-given path in debug mode, while videoLog writes a timestamped line to FileUtil's fixed
 * log file in every mode.
 */
package com.evrinix.frame.utils;

import android.util.Log;

import com.evrinix.doctor.constant.ConfigNet;

public final class LogUtils {

    private static final int MAX_LOG_TAG_LENGTH = 23;

    private static final String LOG_PREFIX = "FamilyDoctor_";

    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();

    public static void d(String msg) {
        if (ConfigNet.getInstance().isDebug())
            Log.d(LOG_PREFIX, msg);
    }

    public static void d(String tag, String msg) {
        if (ConfigNet.getInstance().isDebug()) {
            // Only this overload skips a null message.
            if (null != msg)
                Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (ConfigNet.getInstance().isDebug()) {
            Log.d(tag, msg, tr);
        }
    }

    public static void e(Class<?> clazz, Throwable e) {
        if (ConfigNet.getInstance().isDebug()) {
            String tag = makeLogTag(clazz);
            Log.e(tag, "", e);
        }
    }

    public static void e(String msg) {
        if (ConfigNet.getInstance().isDebug())
            Log.e(LOG_PREFIX, msg);
    }

    public static void e(String tag, String msg) {
        if (ConfigNet.getInstance().isDebug()) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (ConfigNet.getInstance().isDebug()) {
            Log.e(tag, msg, e);
        }
    }

    public static void e(Throwable e) {
        if (ConfigNet.getInstance().isDebug()) {
            Log.e(LOG_PREFIX, "", e);
        }
    }

    public static void i(String msg) {
        if (ConfigNet.getInstance().isDebug())
            Log.i(LOG_PREFIX, msg);
    }

    public static void i(String tag, String msg) {
        if (ConfigNet.getInstance().isDebug()) {
            Log.i(tag, msg);
        }
    }

    /**
     * 生成LogTag,确保 Tag小于23个字符限制
     *
     * @param cls 所在类
     * @return LogTag
     */
    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static String makeLogTag(String str) {
        // The prefix takes 13 of the 23 characters, leaving 10. A name longer than 10 keeps its
        // first 9, so "PackageUtils" becomes "FamilyDoctor_PackageUt" (22 chars), while "FileUtil"
        // stays whole (21 chars).
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    private static Throwable filterThrowable(Throwable tr) {
        // Mutates the given Throwable so that only its top frame remains. It needs at least one
        // stack frame, or indexing [0] throws.
        tr.setStackTrace(new StackTraceElement[]{
                tr.getStackTrace()[0]
        });
        return tr;
    }

    private static String getPureClassName(Object obj) {
        if (obj == null) {
            return null;
        } else {
            String name = obj.getClass().getName();
            // A String argument is used as the tag itself rather than naming the String class.
            if ("java.lang.String".equals(name)) {
                return obj.toString();
            } else {
                int idx = name.lastIndexOf('.');
                // "com.x.Foo" gives "Foo"; a name without a package dot is returned unchanged.
                return idx > 0 ? name.substring(idx + 1) : name;
            }
        }
    }

    public static void jw(Object ob, Throwable tr) {
        if (ConfigNet.getInstance().isDebug()) {
            String msg = getPureClassName(ob);
            Log.w(msg, "", filterThrowable(tr));
        }
    }

    public static void logException(Throwable tr) {
        if (ConfigNet.getInstance().isDebug()) {
            Log.e("", "", tr);
        }
    }

    public static void logToFile(String content, String className) {
        if (ConfigNet.getInstance().isDebug()) {
            // className is passed on as the file path for FileUtil.writeStringToFile.
            FileUtil.writeStringToFile(content, className);
        }
    }

    public static void videoLog(final String content) {

        try {
            // Each call starts its own thread, so lines from calls made close together may land in
            // any order. The catch covers only starting the thread; write errors are handled
            // inside FileUtil.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.writeLogLine(DateTimeUtils.formatDate("" + System.currentTimeMillis()) + content);
                }
            }).start();

        } catch (Exception e) {
            LogUtils.e(LOG_PREFIX, "-----------videoLog error");
        }
    }

    public static void w(String msg) {
        if (ConfigNet.getInstance().isDebug()) {
            Log.w(LOG_PREFIX, msg);
        }
    }

}
