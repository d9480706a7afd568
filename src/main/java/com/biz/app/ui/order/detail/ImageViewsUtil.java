/*
 * Opens a full-screen pager of images on top of a fragment. showImage builds an ImageViewer with
 * two parts. The loader turns each non-empty path into a load URL through LoadLocalImageUtil and
 * draws it with Glide. The custom pager adapter inflates a photo_view page for each position and
 * passes that page's ImageView to the loader.
 */
package com.biz.app.ui.order.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.galleren.adapter.ViewpagerAdapter;
import cn.galleren.helper.ImageLoader;
import cn.galleren.view.ImageViewer;

import com.biz.app.R;
import com.biz.app.oss.LoadLocalImageUtil;
import com.biz.base.BaseFragment;
import com.bumptech.glide.Glide;

import java.util.List;

public class ImageViewsUtil {
    public static class CustomViewpagerAdapter extends ViewpagerAdapter {

        public CustomViewpagerAdapter(Context context) {
            super(context);
        }

        /**
         * Each position gets a freshly inflated page, not attached to the container at inflation
         * time.
         */
        @Override
        protected View initView(ViewGroup container, int position) {
            return LayoutInflater.from(mContext).inflate(R.layout.photo_view,
                    container, false);
        }

        @Override
        protected void loadImage(int position, String path, View convertView, ImageViewer iv) {
            ImageView imageView = convertView.findViewById(R.id.image);
            // The long-click listener returns false, so long presses are not consumed and pass on
            // to other handlers.
            imageView.setOnLongClickListener(view -> false);

            // Passes the page's ImageView to the adapter's imageLoader, so the page's image comes
            // from that loader.
            imageLoader.showImage(position, path, imageView);
        }

        /**
         * Nothing is released when a page is recycled.
         */
        @Override
        protected void recycleImage(View convertView) {
        }
    }

    /**
     * The viewer opens at index 1 and is shown through the fragment's FragmentManager under the
     * tag "ImageViewer".
     */
    public static void showImage(BaseFragment fragment, List<String> pathList){
        new ImageViewer.Builder(new ImageLoader() {
            @Override
            public void showImage(int index, String path, ImageView imageView) {
                // A null or empty path loads nothing, so that page's ImageView keeps whatever it
                // already showed.
                if(!TextUtils.isEmpty(path)){
                    path = LoadLocalImageUtil
                            .Builder()
                            .loadFile(path)
                            .file()
                            .getImageLoadUrl();
                    Glide.with(imageView)
                            .load(path)
                            .into(imageView);
                }
            }
        }, new CustomViewpagerAdapter(fragment.getContext()))
                .setIndex(1)
                .setPaths(pathList)
                .setTransformerType(ImageViewer.TYPE_ZOOMOUT_TRANSFORMER)
                .build()
                .show(fragment.getFragmentManager(), "ImageViewer");
    }

}
