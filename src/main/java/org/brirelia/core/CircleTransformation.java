/*
 * Picasso calls transform with the decoded bitmap and caches the result under key, which includes
 * the size so that different diameters are cached apart.
 */
package org.brirelia.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that cuts the centre square of the image into a circle of the given
 * diameter in pixels.
 */
public class CircleTransformation implements Transformation {
    private final int size;

    public CircleTransformation(int size) {
        this.size = size;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Scale so the shorter side equals size: a 200x100 source with size 50 gets scale 0.5,
        // giving 100x50.
        float scale = (float) size / Math.min(source.getWidth(), source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centre the scaled image: for that example x shifts by (50 - 100) / 2 = -25 and y by 0,
        // so the middle 50x50 square is drawn.
        matrix.postTranslate((size - source.getWidth() * scale) / 2f, (size - source.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle();
        return circle;
    }

    @Override
    public String key() {
        return "circle-" + size;
    }
}
