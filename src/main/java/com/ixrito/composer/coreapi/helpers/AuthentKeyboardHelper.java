/*
 * Converts bitmaps to compressed byte arrays and decodes them back.
 */
package com.ixrito.composer.coreapi.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

/**
 * Utilities used for Authentication keyboard
 */
public class AuthentKeyboardHelper {

    private AuthentKeyboardHelper(){}

    public static byte[] bitmapToBytes(Bitmap bitmap, String imgExt) {
        // A null bitmap yields this empty array, never null.
        byte[] bytesArray = {};
        if(bitmap == null) {
            return bytesArray;
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        if(TextUtils.isEmpty(imgExt)) {
            imgExt = "png";
        }
        // Case-sensitive: "JPG" or "JPEG" fall through to PNG, as does any other extension.
        if("jpeg".equals(imgExt) || "jpg".equals(imgExt)) {
            format = Bitmap.CompressFormat.JPEG;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 is the maximum for JPEG; PNG is lossless and ignores it.
        bitmap.compress(format, 100, byteArrayOutputStream);
        bytesArray = byteArrayOutputStream.toByteArray();
        return bytesArray;
    }

    public static Bitmap bytesToBitmap(byte[] byteArray) {
        // Null input gives null; BitmapFactory also returns null for bytes it cannot decode.
        return (byteArray != null) ? BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length) : null;
    }
}
