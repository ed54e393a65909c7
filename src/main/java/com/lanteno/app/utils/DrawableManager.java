package com.lanteno.app.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads images off the UI thread and shows them in image views.
 */
public class DrawableManager {

    private static final String TAG = DrawableManager.class.getSimpleName();

    private static DrawableManager instance;

    public static DrawableManager singleton() {
        if (instance == null) {
            instance = new DrawableManager();
        }
        return instance;
    }

    /**
     * Returns at once. The image is downloaded on a new thread, then set with the scale type on the
     * thread that called this, which must have a looper. A failed download leaves the view as it was.
     */
    public void fetchDrawableOnThread(final String urlString, final ImageView imageView, final ImageView.ScaleType scaleType) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageView.setScaleType(scaleType);
                imageView.setImageDrawable((Drawable) message.obj);
            }
        };

        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream is = new URL(urlString).openStream();
                    try {
                        Drawable drawable = Drawable.createFromStream(is, urlString);
                        if (drawable != null) {
                            handler.sendMessage(handler.obtainMessage(1, drawable));
                        }
                    } finally {
                        is.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Could not fetch " + urlString, e);
                }
            }
        }.start();
    }

}
