// Stand-in for Fresco's com.facebook.drawee.view.SimpleDraweeView: an ImageView that loads an
// http(s) URI on a background thread and shows the picture, as Fresco does; other URIs are
// ImageView's own.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

    private Uri requested;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A network URI is fetched off the main thread; the picture is shown only if no other URI
     * was set meanwhile. A failed fetch leaves the view empty.
     */
    @Override
    public void setImageURI(Uri uri) {
        requested = uri;
        String scheme = uri == null ? null : uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            super.setImageURI(uri);
            return;
        }
        setImageDrawable(null);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(uri.toString()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                main.post(() -> {
                    if (uri.equals(requested) && bitmap != null) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // Nothing to show.
            }
        }, "drawee-fetch").start();
    }
}
