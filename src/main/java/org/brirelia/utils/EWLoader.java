/*
 * Static helpers that start Picasso loads into ImageViews, each with its own placeholder and error
 * drawable. request maps an empty URL to null, so the placeholder shows. loadRoundCornerAvatar
 * also crops to a square and rounds the corners. The two bitmap helpers crop and scale bitmaps
 * directly, without Picasso.
 */
package org.brirelia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import org.brirelia.R;

/**
 * Loads pictures from URLs into image views (Picasso), with the app's placeholders, and scales
 * bitmaps for avatars. An empty URL shows the placeholder.
 */
public class EWLoader {

    public static void load(Context context, String url, ImageView view) {
        // The same avatar drawable serves while loading and on failure.
        request(context, url).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(view);
    }

    public static void loadWithoutHolder(Context context, String url, ImageView view) {
        // With an empty URL nothing is loaded, so the view keeps whatever it showed before.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(view);
        }
    }

    public static void loadBigAvatar(Context context, String url, ImageView view) {
        request(context, url).placeholder(R.drawable.default_avatar_big).error(R.drawable.default_avatar_big).into(view);
    }

    public static void loadImg(Context context, String url, ImageView view) {
        request(context, url).placeholder(R.drawable.no_image_event).error(R.drawable.no_image_event).into(view);
    }

    /**
     * Resizes to a size×size square with centerCrop, then rounds the corners with a radius of
     * corners pixels.
     */
    public static void loadRoundCornerAvatar(Context context, String url, final int corners, int size, ImageView view,
                                             Drawable placeholder) {
        request(context, url).resize(size, size).centerCrop().transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // A new ARGB_8888 bitmap, so the areas outside the rounded rectangle stay
                // transparent.
                Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), corners, corners, paint);
                // Picasso requires the source to be recycled when the transformation returns a
                // different bitmap.
                source.recycle();
                return result;
            }

            @Override
            public String key() {
                // The key includes the radius, so cached results for different radii are kept
                // apart.
                return "corners" + corners;
            }
        }).placeholder(placeholder).error(placeholder).into(view);
    }

    /** The largest centred square of the bitmap. */
    public static Bitmap centerCropBitmap(Bitmap bitmap) {
        // For a 300×200 bitmap, side is 200, so the crop starts at x 50, y 0.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /** Scales the bitmap, keeping its proportions, until it covers width x height (the avatar is then cropped to it). */
    public static Bitmap decodeBitmap(Bitmap bitmap, int width, int height) {
        // Takes the larger ratio so that both sides cover the target. A 100×50 bitmap for 200×200
        // gets scale max(2, 4) = 4 and becomes 400×200.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // When no scaling is needed, the same bitmap object is returned.
        if (scale == 1f) {
            return bitmap;
        }
        // max(1, …) keeps each side at least one pixel when rounding would give 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private static RequestCreator request(Context context, String url) {
        // A null path makes Picasso load nothing and show the placeholder.
        return Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url);
    }
}
