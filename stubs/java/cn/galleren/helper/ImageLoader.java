// Stand-in for the bundled image viewer's cn.galleren.helper.ImageLoader: loads one picture into a
// page's ImageView.
package cn.galleren.helper;

import android.widget.ImageView;

public interface ImageLoader {

    void showImage(int index, String path, ImageView imageView);
}
