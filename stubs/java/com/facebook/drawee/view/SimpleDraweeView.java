// Stand-in for Fresco's com.facebook.drawee.view.SimpleDraweeView: a plain ImageView; setImageURI is
// ImageView's own.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
