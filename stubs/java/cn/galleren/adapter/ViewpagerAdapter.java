// Stand-in for the bundled image viewer's cn.galleren.adapter.ViewpagerAdapter: a PagerAdapter over
// the viewer's paths whose subclass makes each page's view and loads its picture.
package cn.galleren.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.galleren.helper.ImageLoader;
import cn.galleren.view.ImageViewer;

public abstract class ViewpagerAdapter extends PagerAdapter {

    protected Context mContext;
    protected ImageLoader imageLoader;
    private List<String> paths = new ArrayList<>();
    private ImageViewer imageViewer;

    public ViewpagerAdapter(Context context) {
        this.mContext = context;
    }

    /** Set by ImageViewer before the pager shows the adapter. */
    public void setPaths(List<String> paths) {
        this.paths = paths == null ? new ArrayList<>() : paths;
    }

    /** Set by ImageViewer before the pager shows the adapter. */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Set by ImageViewer before the pager shows the adapter. */
    public void setImageViewer(ImageViewer imageViewer) {
        this.imageViewer = imageViewer;
    }

    /**
     * Makes the view of one page; it is added to the container here.
     */
    protected abstract View initView(ViewGroup container, int position);

    /**
     * Shows the picture at path in the page's view.
     */
    protected abstract void loadImage(int position, String path, View convertView, ImageViewer iv);

    /**
     * Called when a page is removed from the pager.
     */
    protected void recycleImage(View convertView) {
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = initView(container, position);
        container.addView(view);
        loadImage(position, paths.get(position), view, imageViewer);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        recycleImage(view);
        container.removeView(view);
    }
}
