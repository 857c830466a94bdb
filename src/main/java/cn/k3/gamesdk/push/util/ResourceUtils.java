/*
 * Helpers that read app resources and files. They check a permission, read a text file from disk,
 * open a stream from the assets folder or from an entry under META-INF in the installed APK, and
 * check for a file at the top level of assets. The file and asset helpers catch failures, print
 * the stack trace and return null or false instead of throwing.
 */
package cn.k3.gamesdk.push.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 应用资源相关的工具类
 */
public class ResourceUtils {

    /**
     * 检查是否有某个权限
     * @param context
     * @param permission
     * @return
     */
    public static boolean hasPermission(Context context,
                                        String permission) {
        // checkCallingOrSelfPermission also grants when the current IPC caller holds the
        // permission, so inside a binder call the answer can reflect that caller rather than this
        // app.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 从传入的 filePath 中获取文件内容
     *
     * @param filePath
     * @return
     */
    public static String readFileText(String filePath) {
        // Null is returned for an empty path or a missing file. An existing file always yields a
        // string, possibly empty.
        String dataJson = null;

        if (!TextUtils.isEmpty(filePath)) {
            StringBuffer sBuffer = new StringBuffer();
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream is = null;
                BufferedReader reader = null;
                try {
                    is = new FileInputStream(file);
                    reader = new BufferedReader(new InputStreamReader(is));
                    String inputString = null;
                    // readLine strips line terminators and they are not added back, so the lines
                    // "a" and "b" come back as "ab". Text is decoded with the platform default
                    // charset.
                    while ((inputString = reader.readLine()) != null) {
                        sBuffer.append(inputString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                } finally {
                    if (null != is) {
                        try {
                            is.close();
                            is = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != reader) {
                        try {
                            reader.close();
                            reader = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 读取出错时返回已读取的部分
                dataJson = sBuffer.toString().trim();
            }
        }
        return dataJson;
    }

    /**
     * 从 asset 文件中获取 字节文件流
     * @param context
     * @param filePath   在 assets 文件夹内的地址（可以包含文件夹）
     * @return
     */
    public static InputStream openAsset (Context context, String filePath) {
        // The caller owns the returned stream and must close it. A missing asset yields null after
        // the exception is printed.
        try {
            InputStream is = context.getResources().getAssets().open(filePath);
            return is;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从apk 文件中 META-INF 文件夹下获取 字节文件流
     * @param context
     * @param filePath
     * @return
     */
    public static InputStream openApkEntry (Context context, String filePath) {
        // Scans the entries of the installed APK, and the first whose name starts with META-INF/
        // plus filePath wins. For example, "abc" also matches "META-INF/abcdef.txt".
        String apk = context.getApplicationInfo().sourceDir;
        ZipFile zf = null;
        try {
            zf = new ZipFile(apk);
            Enumeration<? extends  ZipEntry> e = zf.entries();
            ZipEntry ze;
            while (e.hasMoreElements()) {
                ze = e.nextElement();
                if (ze.getName().startsWith("META-INF/" + filePath)) {
                    // A first match whose size is zero, or unknown (-1), ends the search instead
                    // of moving on to a later match, and null is returned.
                    if (ze.getSize() <= 0) {
                        break;
                    }
                    return zf.getInputStream(ze);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a returned stream keeps the file open.
        if (null != zf) {
            try {
                zf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 判断assets文件夹下是否存在指定文件
     * @param context
     * @param fileName
     * @return
     */
    public static boolean assetExists (Context context, String fileName) {
        // Only the top level of assets is listed, so a name with a folder such as "dir/a.txt"
        // never matches. The comparison is exact and case-sensitive.
        AssetManager assets = context.getResources().getAssets();
        String[] filePaths;
        try {
            filePaths = assets.list("");
            if (filePaths == null || filePaths.length == 0)
                return false;
            for (String filePath : filePaths) {
                if (fileName.equals(filePath)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }



}
