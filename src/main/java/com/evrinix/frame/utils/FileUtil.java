/*
 * Static helpers for files, asset text and one append-only log file. Methods that take a directory
 * and a name join them by plain concatenation, so the directory must end with a separator. A log
 * line goes from writeLogLine, which needs mounted external storage, to writeTxtToFile. That
 * method prepares the directory and file through makeFilePath and makeRootDirectory, then appends.
 * Failures are caught and logged or printed, never thrown, so callers get defaults such as an
 * empty string or false.
 */
package com.evrinix.frame.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 *     1.SDCARD 是否可用
 *     2.assets文件转化为字符串
 *     3.从文件中读取字符串
 *     4.删除文件
 *     5.递归删除文件
 *     6.生成可读文件日志
 *     7.写入字符串到文件
 *     8.获取去掉后缀的文件名
 *     9.在一个给定的路径下创建一个新的文件
 *     10.往文件中写入文字
 */
public class FileUtil {
    private static final String TAG = LogUtils.makeLogTag(FileUtil.class);

    public static final String filePath="/sdcard/examplevendor/doctor/";//文件夹地址
    public static final String fileName="videodoctorlog.txt";//名称

    /**
     * No separator is inserted, so "/a/b" and "c.txt" test "/a/bc.txt". An exception while
     * checking also gives false.
     */
    public static boolean fileIsExists(String path, String name) {
        try {

            File f = new File(path+name);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 从给出的文件中读取一个字符串
     *
     * @param file
     * @return
     */
    public static String deserializeString(File file) {
        FileReader reader = null;
        StringBuffer sb = new StringBuffer();
        // Reads 4096 chars at a time in the platform default charset. If an IOException occurs
        // midway, the text read so far is returned, and a file that cannot be opened yields an
        // empty string.
        char[] buffer = new char[4 * 1024];
        try {
            reader = new FileReader(file);
            int n = 0;
            while ((n = reader.read(buffer)) > 0)
                sb.append(buffer, 0, n);
        } catch (IOException e) {
            LogUtils.e(TAG, "", e);
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return sb.toString();
    }

    /**
     * 获取去掉后缀的文件名
     * file.text => file
     *
     * @param filename
     * @return
     */
    public static String getFilenameWithoutSuffix(String filename) {
        // Cuts at the last dot, so "a.b.txt" gives "a.b". With no dot, lastIndexOf returns -1 and
        // substring throws.
        return filename.substring(0, filename.lastIndexOf("."));
    }

    public static boolean isSDCARDMounted() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    /**
     * 将字符串追加写到文件中
     *
     * @param src
     * @param filePath
     */
    public static void writeStringToFile(String src, String filePath) {
        File file = new File(filePath);
        BufferedWriter writer = null;
        try {
            // Append mode creates the file if it is absent, but not its parent directories. Each
            // call adds src and then the platform line separator. Errors reach LogUtils.e, which
            // logs only when the debug flag is on.
            writer = new BufferedWriter(new FileWriter(file, true));
            writer.write(src);
            writer.newLine();
        } catch (IOException e) {
            LogUtils.e(TAG, "", e);
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "", e);
            }
        }

    }

    /**
     * 读取assets文件中的内容
     *
     * @param context
     * @param name    assets路径下的相对路径如:"grade.txt"
     * @return
     */
    public static String readAssetsFile(Context context, String name) {
        String str = "";
        InputStream inputStream = null;
        try {
            // A missing asset returns the empty string; otherwise InputStreamToString reads and
            // closes the stream.
            inputStream = context.getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
            return str;
        }
        str = InputStreamToString(inputStream);
        return str;
    }

    /**
     * 将InputStream转化为String
     *
     * @param inputStream
     * @return
     */
    public static String InputStreamToString(InputStream inputStream) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            // Decodes UTF-8 line by line. readLine strips line endings, so "a\nb" comes back as
            // "ab".
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String temp = "";
            while ((temp = in.readLine()) != null) {
                stringBuffer.append(temp);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }


    /**
     * 删除指定路径下的文件或文件夹
     *
     * @param path 文件夹完整绝对路径
     * @param name 文件名
     */
    public static void deleteFile(String path,String name) {
        File dir = new File(path+name);
        deleteFile(dir);
    }

    /**
     * 递归删除文件
     *
     */
    public static void deleteFile(File dir) {

        // Directories are emptied recursively first because File.delete only removes empty ones.
        // Nonexistent paths are ignored and delete results are not checked, so a partial failure
        // is silent.
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
            } else if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            dir.delete();
        }
    }

    public static void writeLogLine(String content){

        // Without mounted storage the line is dropped and only an error is logged.
        if(isSDCARDMounted()){
            writeTxtToFile(content,FileUtil.filePath,FileUtil.fileName);
        }else{
            LogUtils.e(TAG,"file *********");
        }

    }

    /**
     * 将字符串写入到文本文件中
     */
    public static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            // makeFilePath may have failed, because mkdir creates only one directory level, so the
            // file can still be missing here. mkdirs then builds every missing parent before the
            // file is created.
            if (!file.exists()) {
                Log.d(TAG, "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // "rwd" pushes each write's content to storage before returning. Seeking to the
            // current length appends, and getBytes uses the default charset. For example, "x" is
            // stored as x, CR, LF.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e(TAG, "Error on write File:" + e);
        }
    }

    /**
     * 生成文件
     */
    public static File makeFilePath(String filePath, String fileName) {
        //生成文件夹
        makeRootDirectory(filePath);

        // The File is returned even when createNewFile failed, since the exception is only
        // printed; callers that need the file must check exists().
        File file = null;
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 生成文件夹
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }
}
