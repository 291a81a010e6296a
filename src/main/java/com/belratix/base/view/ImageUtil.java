package com.belratix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.belratix.dolphin.AppBase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

    /** The app's drawable of that name; a file extension (".png") is dropped. 0 when there is none. */
    public static int getResourceIdByName(String name) {
        Context context = AppBase.application();
        int dot = name.lastIndexOf('.');
        return context.getResources().getIdentifier(dot < 0 ? name : name.substring(0, dot), "drawable", context.getPackageName());
    }

    /** Drops the view's image and any load still on its way; a private bitmap is recycled. */
    public static void deallocImageView(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        view.setImageDrawable(null);
        if (view instanceof S8ImageView) {
            S8ImageView s8 = (S8ImageView) view;
            s8.imageUrl = null;
            if (s8.usePrivateDrawable && drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
        } else if (view instanceof S8ImageButton) {
            ((S8ImageButton) view).imageUrl = null;
        }
    }

    /**
     * Loads the image in a background thread and shows it on the main thread, if the view still
     * wants that URL. A failed load leaves the view as it is.
     */
    static void loadImageUrl(final ImageView view, final String url) {
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    final Bitmap bitmap;
                    try {
                        InputStream in = connection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } finally {
                        connection.disconnect();
                    }
                    if (bitmap == null) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            String wanted = view instanceof S8ImageView ? ((S8ImageView) view).imageUrl : ((S8ImageButton) view).imageUrl;
                            if (url.equals(wanted)) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("Storm8", "image load failed: " + url + ": " + e);
                }
            }
        }).start();
    }
}
