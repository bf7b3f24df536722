// Stand-in for jwetherell's QRCodeGenerator (not on Maven Central): encodes the text with zxing core off the main
// thread and shows the size x size code in the ImageView, then makes the given container view visible.
package com.jwetherell.quick_response_code.qrcode;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCodeGenerator extends AsyncTask<Void, Void, Bitmap> {
    private final String text;
    private final ImageView imageView;
    private final int size;
    private final View container;

    public QRCodeGenerator(String text, ImageView imageView, int size, View container) {
        this.text = text;
        this.imageView = imageView;
        this.size = size;
        this.container = container;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            Log.e("QRCodeGenerator", "encode " + text + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) return;
        imageView.setImageBitmap(bitmap);
        if (container != null) container.setVisibility(View.VISIBLE);
    }
}
