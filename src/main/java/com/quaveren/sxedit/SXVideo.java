/*
 * Decodes an image file into a Bitmap without premultiplied alpha, and retries with default
 * options if that attempt yields null.
 */
package com.quaveren.sxedit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SXVideo {
    static Bitmap decodeFile(String path) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPremultiplied = false;
        Bitmap image = BitmapFactory.decodeFile(path, bitmapOptions);
        if (image != null)
            return image;
        else {
            // This is also null when the default decode fails.
            return BitmapFactory.decodeFile(path);
        }
    }
}
