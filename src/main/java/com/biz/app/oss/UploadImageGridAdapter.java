package com.biz.app.oss;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.biz.app.R;
import com.biz.base.BaseArrayListAdapter;
import com.biz.base.BaseFragment;
import com.biz.util.Utils;
import com.bumptech.glide.Glide;

import io.reactivex.functions.Consumer;

/**
 * Grid of the photos taken for an order. While fewer than the maximum are present, a last "add"
 * cell is shown; tapping it calls selectImage. Tapping a photo goes to the item click listener.
 * getList holds the photos only.
 */
public class UploadImageGridAdapter extends BaseArrayListAdapter<ImageEntity> {

    public interface OnImageItemClickListener {
        void onItemClick(UploadImageGridAdapter adapter, ImageEntity item);
    }

    protected BaseFragment mFragment;
    private final UploadImageViewModel mViewModel;
    private OnImageItemClickListener mOnImageItemClickListener;
    private int mMaxCount = Integer.MAX_VALUE;

    public UploadImageGridAdapter(Context context, UploadImageViewModel viewModel, BaseFragment fragment) {
        super(context);
        this.mViewModel = viewModel;
        this.mFragment = fragment;
    }

    public void setMaxCount(int maxCount) {
        this.mMaxCount = maxCount;
        notifyDataSetChanged();
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        this.mOnImageItemClickListener = listener;
    }

    /**
     * Opens the camera; the photo's Uri is kept in the view model for onActivityResult.
     */
    public void selectImage() {
        Uri uri = Utils.goCamera(mFragment);
        if (uri != null && mViewModel != null) {
            mViewModel.setUri(uri);
        }
    }

    /**
     * Hands the result to the view model. An uploaded photo is added to the grid before consumer
     * runs. True means an upload has started.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Consumer<ImageEntity> consumer) {
        if (mViewModel == null) {
            return false;
        }
        return mViewModel.onActivityResult(requestCode, resultCode, data, entity -> {
            if (entity != null) {
                getList().add(entity);
                notifyDataSetChanged();
            }
            if (consumer != null) {
                consumer.accept(entity);
            }
        });
    }

    private boolean isAddPosition(int position) {
        return position >= getList().size();
    }

    @Override
    public int getCount() {
        int size = getList().size();
        return size < mMaxCount ? size + 1 : size;
    }

    @Override
    public ImageEntity getItem(int position) {
        return isAddPosition(position) ? null : getList().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater(R.layout.oss_upload_image_item, parent);
        ImageView imageView = (ImageView) view.findViewById(R.id.oss_upload_image);
        if (isAddPosition(position)) {
            Glide.with(imageView).clear(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(android.R.drawable.ic_input_add);
            view.setOnClickListener(v -> selectImage());
        } else {
            ImageEntity entity = getItem(position);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url = LoadLocalImageUtil.Builder()
                    .loadFile(entity.imagePath)
                    .file()
                    .getImageLoadUrl();
            Glide.with(imageView).load(url).into(imageView);
            view.setOnClickListener(v -> {
                if (mOnImageItemClickListener != null) {
                    mOnImageItemClickListener.onItemClick(this, entity);
                }
            });
        }
        return view;
    }
}
