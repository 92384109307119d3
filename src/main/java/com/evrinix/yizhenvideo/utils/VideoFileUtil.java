/*
 * File helpers for existence checks, whole-file reads, asset reads, appending text and recursive
 * deletion. Path arguments are joined as plain string concatenation, so directory strings are
 * expected to end with a separator. writeLogLine is the logging entry point: it checks the
 * external storage state, then writeTxtToFile creates the directory and file through makeFilePath
 * and makeRootDirectory before appending one line.
 */
package com.evrinix.yizhenvideo.utils;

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

public class VideoFileUtil {

    /**
     * The default log directory that writeLogLine uses together with fileName.
     */
    public static final String filePath = "/sdcard/FamliyDoctor/doctorsdk/";
    public static final String fileName = "videofamliysdklog.txt";

    private static final String TAG = VideoLogUtils.makeLogTag(VideoFileUtil.class);

	/**
	 * 判断某个文件是否存在
	 */
	public static boolean fileIsExists(String strFilePath, String fileName) {
		try {
			// The directory and name are concatenated directly, so "/a/b" plus "x.txt" checks
			// "/a/bx.txt"; the directory must end with a separator.
			File f = new File(strFilePath + fileName);
			if (f.exists()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

    public static String deserializeString(File file) {
        // Reads in 4096-char chunks and appends each chunk to the buffer until read() reports no
        // more data.
        int chunkSize = 1024 * 4;
        char[] chars = new char[chunkSize];
        StringBuffer result = new StringBuffer();
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            int readCount;
            while ((readCount = reader.read(chars)) > 0) {
                result.append(chars, 0, readCount);
            }
        } catch (IOException ex) {
            // On a read error the text read so far is still returned, which may be an empty
            // string.
            VideoLogUtils.e(TAG, "", ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException ex) {
                    VideoLogUtils.e(TAG, "", ex);
                }
            }
        }

        return result.toString();
    }

    public static String getFilenameWithoutSuffix(String filename) {
        // Cuts at the last dot, so "clip.v1.mp4" becomes "clip.v1"; a name with no dot gives an
        // index of -1, which makes substring throw.
        return filename.substring(0, filename.lastIndexOf("."));
    }

	/**
	 * 判断sdcard是否可用
	 * 
	 * @return
	 */
	public static boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

    /**
     * 写字符串到文件
     *
     * @param content
     * @param strFilePath
     */
    public static void writeStringToFile(String content, String strFilePath) {
        File f = new File(strFilePath);
        BufferedWriter out = null;
        try {
            // Opening the FileWriter with true appends rather than truncates, and newLine() adds
            // the platform line separator after each call's content.
            out = new BufferedWriter(new FileWriter(f, true));
            out.write(content);
            out.newLine();
        } catch (IOException e) {
            VideoLogUtils.e(TAG, "", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    VideoLogUtils.e(TAG, "", e);
                }
            }
        }
    }

    /**
     * 读取assets目录的文件
     *
     * @param fileName
     * @return
     */
    public static String readAssetsFile(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // The assets stream is handed to InputStreamToString, which closes it through its reader
        // on success.
        return InputStreamToString(inputStream);
    }

    public static String InputStreamToString(InputStream is) {
        String line = null;
        BufferedReader reader = null;
        StringBuffer result = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and nothing is added back, so a multi-line file
                // comes back as one joined string.
                result.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * 删除文件
     *
     * @param strFilePath
     * @param fileName
     */
    public static void deleteFile(String strFilePath, String fileName) {
        File f = new File(strFilePath + fileName);
        deleteFile(f);
    }

    /**
     * 递归删除文件夹及其所有子目录
     *
     * @param file
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // Children are deleted depth-first so that each directory is empty by the time its
                // own delete runs at the end.
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            // Deletes a directory once its contents are gone; for a plain file this second call
            // does nothing further, because the file is already removed.
            file.delete();
        }
    }

    public static void writeLogLine(String content) {

        // Lines are only written when external storage is mounted; otherwise the line is dropped
        // and an error is logged.
        if (isSDCARDMounted()) {

            writeTxtToFile(content, filePath, fileName);
        } else {
            VideoLogUtils.e(TAG, "file *********");
        }
    }

    public static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            // This second existence check covers the case where makeRootDirectory's single-level
            // mkdir could not create missing parents, so mkdirs creates the whole chain here.
            if (!file.exists()) {
                Log.d(TAG, "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" makes each write go synchronously to storage, and seeking to the current
            // length turns the write into an append.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            // getBytes() uses the platform default charset, so the file's encoding follows the
            // device setting.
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
        File file = null;
        // The directory must exist before createNewFile, otherwise file creation fails with an
        // exception that is caught and printed here.
        makeRootDirectory(filePath);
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
                // mkdir creates only the last path segment, so this fails silently when a parent
                // directory is also missing.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }
}
