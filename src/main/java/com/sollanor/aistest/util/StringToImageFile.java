/*
 * Decodes a base64 string and writes the bytes as a new PNG in the Download folder of external
 * storage, returning whether a file was written.
 */
package com.sollanor.aistest.util;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * base64图片保存到Download文件夹
 */
public class StringToImageFile {

    public static boolean base64ToFile(Context context, String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // Empty input decodes to zero bytes, and no file is written.
            if (bytes.length == 0) {
                return false;
            }
            File folder = new File(Environment.getExternalStorageDirectory(), "Download");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Pages send canvas images, which are PNG.
            FileOutputStream out = new FileOutputStream(new File(folder, new Date().getTime() + ".png"));
            out.write(bytes);
            out.close();
            return true;
        } catch (IllegalArgumentException | IOException e) {
            // Bad base64 throws IllegalArgumentException and file errors throw IOException; both
            // end in false.
            Log.e("StringToImageFile", "==图片保存失败==" + e);
            return false;
        }
    }
}
