/*
 * Picasso transformation that redraws a bitmap with zero colour saturation.
 */
package com.brabelor.http.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Draws an image without colour, for the thumbnails of completed ads.
 */
public class GrayscaleTransformation implements Transformation {

    public GrayscaleTransformation(Picasso picasso) {
        // the caller's Picasso loads the image; the transformation needs nothing from it
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Draws into a new ARGB_8888 bitmap of the same size through a colour filter with
        // saturation 0, which turns every pixel to its grey level.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        // Picasso expects a transformation that returns a new bitmap to recycle the source.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso adds this key to its cache key, so grey and coloured copies of one image are
        // cached apart.
        return "grayscale";
    }
}
