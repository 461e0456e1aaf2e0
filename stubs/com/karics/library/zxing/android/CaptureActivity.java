/*
 * Plain stand-in for the QR code scanner screen (its library is not served, and the camera is a
 * device): instead of a camera frame it decodes the QR code in the image file that the system
 * property "capture.frame" names, with zxing core.
 */
package com.karics.library.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Returns RESULT_OK with the code's text as "codedContent" and the frame as "codedBitmap", or
 * RESULT_CANCELED when there is no frame or no code in it.
 */
public class CaptureActivity extends Activity {
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String frame = System.getProperty("capture.frame");
        Bitmap bitmap = frame == null ? null : BitmapFactory.decodeFile(frame);
        setResult(RESULT_CANCELED);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
                Intent intent = getIntent();
                intent.putExtra(DECODED_CONTENT_KEY, text);
                intent.putExtra(DECODED_BITMAP_KEY, bitmap);
                setResult(RESULT_OK, intent);
            } catch (Exception e) {
                // no code in the frame: the scan is cancelled
            }
        }
        finish();
    }
}
