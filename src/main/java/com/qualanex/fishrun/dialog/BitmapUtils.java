/*
 * Encodes a bitmap as PNG bytes in memory, optionally recycling it afterwards.
 */
package com.qualanex.fishrun.dialog;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    //bitmap转换位been字节数组
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle){
        byte[] bytes;
        ByteArrayOutputStream localBaos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the stream already holds the
        // encoded bytes before any recycle.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, localBaos);
        if (recycle) {
            // 如果recycle
            // 为true，则会释放掉bitmap
            bitmap.recycle();
        }
        bytes = localBaos.toByteArray();
        try {
            localBaos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }



}
