// Stand-in for the bundled image viewer's cn.galleren.view.ImageViewer: a full-screen dialog with a
// ViewPager over the given paths, opened at the given index.
package cn.galleren.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.galleren.R;
import cn.galleren.adapter.ViewpagerAdapter;
import cn.galleren.helper.ImageLoader;

public class ImageViewer extends DialogFragment {

    /** Pages shrink and fade as they slide away. */
    public static final int TYPE_ZOOMOUT_TRANSFORMER = 1014;

    private ImageLoader imageLoader;
    private ViewpagerAdapter adapter;
    private List<String> paths;
    private int index;
    private int transformerType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ThemeFixDialog);
        // Built only through Builder; a viewer restored by the system has nothing to show.
        if (adapter == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fixed_viewpager, container, false);
        if (adapter == null) {
            return view;
        }
        adapter.setImageLoader(imageLoader);
        adapter.setPaths(paths);
        adapter.setImageViewer(this);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.imgeviewer_margin));
        if (transformerType == TYPE_ZOOMOUT_TRANSFORMER) {
            viewPager.setPageTransformer(true, new ZoomOutTransformer());
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.color.image_viewer_transparent);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private static class ZoomOutTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0f);
                return;
            }
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float verticalMargin = page.getHeight() * (1 - scale) / 2;
            float horizontalMargin = page.getWidth() * (1 - scale) / 2;
            page.setTranslationX(position < 0 ? horizontalMargin - verticalMargin / 2
                    : -horizontalMargin + verticalMargin / 2);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }

    public static class Builder {
        private final ImageViewer imageViewer = new ImageViewer();

        public Builder(ImageLoader imageLoader, ViewpagerAdapter adapter) {
            imageViewer.imageLoader = imageLoader;
            imageViewer.adapter = adapter;
        }

        public Builder setIndex(int index) {
            imageViewer.index = index;
            return this;
        }

        public Builder setPaths(List<String> paths) {
            imageViewer.paths = paths;
            return this;
        }

        public Builder setTransformerType(int transformerType) {
            imageViewer.transformerType = transformerType;
            return this;
        }

        public ImageViewer build() {
            return imageViewer;
        }
    }
}
