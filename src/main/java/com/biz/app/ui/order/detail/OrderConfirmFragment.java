/*
 * Drives the confirm-arrival screen of an order: it shows the order's info and amount, lets the
 * courier attach up to five camera photos and a remark, and submits the arrival through
 * OrderConfirmViewModel. Taking a photo and submitting both wait for a location fix from the
 * shared QueryLocUtil, and each turns progress on before asking for it. Camera results come back
 * through onActivityResult, which hands them to the grid adapter. When the server reports an
 * intercept, the fragment looks up the intercept status and shows a tip, and operationDelivery, an
 * override of the base fragment, sends the chosen intercept update.
 */
package com.biz.app.ui.order.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import cn.torrelin.playermachine.repository.OssRepository;

import com.biz.app.R;
import com.biz.app.event.FinishOrderDetailEvent;
import com.biz.app.event.UpdateOrderEvent;
import com.biz.app.map.QueryLocUtil;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.oss.ImageEntity;
import com.biz.app.oss.UploadImageGridAdapter;
import com.biz.app.oss.UploadImageUtil;
import com.biz.app.oss.UploadImageViewModel;
import com.biz.base.BaseActivity;
import com.biz.base.BaseFragment;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OrderConfirmFragment extends BaseOrderDetailFragment {
    /**
     * Upper bound on grid photos, passed to the adapter's setMaxCount.
     */
    public static final int IMAGE_COUNT = 5;
    private OrderConfirmViewModel viewModel;
    private GridView mGridView;
    private ImageGridAdapter mGridAdapter;
    private EditText mEditText;

    /**
     * Grid adapter whose add-image action chains storage permission, camera permission and a
     * location fix before opening the camera; a denial or a failed fix at any step shows a toast
     * or error and stops there.
     */
    private class ImageGridAdapter extends UploadImageGridAdapter{
        public ImageGridAdapter(Context context, UploadImageViewModel viewModel, BaseFragment fragment) {
            super(context, viewModel, fragment);
        }

        @Override
        public void selectImage() {
            BaseActivity baseActivity = (BaseActivity) getContext();
            RxPermissions rxPermissions = new RxPermissions(baseActivity);
            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
                if (granted){
                    photo(rxPermissions);
                }else{
                    ToastUtils.showShort(getContext(), R.string.text_error_permission_storage);
                }
            });
        }

        private void photo(RxPermissions rxPermissions){
            rxPermissions.request(Manifest.permission.CAMERA).subscribe(
                    granted -> {
                        if (granted){
                            // Progress goes on before the location query; on the camera path it is
                            // turned off again in onActivityResult.
                            OrderConfirmFragment.this.setProgressVisible(true);
                            if (queryLoc == null) {
                                queryLoc = new QueryLocUtil(getContext());
                            }
                            queryLoc.queryLoc(located -> {
                                if (located){
                                    // The returned URI is stored in the view model so the photo
                                    // can be found when the camera returns; a null URI leaves the
                                    // stored one unchanged.
                                    Uri uri = Utils.goCamera(mFragment);
                                    if (uri != null && viewModel != null) {
                                        viewModel.setUri(uri);
                                    }
                                }else {
                                    OrderConfirmFragment.this.error(OrderConfirmFragment.this.getString(R.string.text_error_query_loc));
                                }
                            });
                        }else{
                            ToastUtils.showShort(getContext(), R.string.text_error_permission);
                        }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is built in onAttach because its constructor reads the order from the
        // host activity's intent, and onViewCreated already needs getOrderDetailInfo.
        viewModel = new OrderConfirmViewModel(this);
        initViewModel(viewModel);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OssRepository.Singleton.INSTANCE.getOssRepository().isGetKeyInfo();
        setTitle(R.string.text_confirm_arrived);
        btn.setText(R.string.text_confirm_arrived);
        setCustomInfo(viewModel.getOrderDetailInfo());
        // The amount is only shown when the intent carried an order; setCustomInfo above receives
        // the value even when it is null.
        if (viewModel.getOrderDetailInfo() != null) {
            setTextPrice(viewModel.getOrderDetailInfo().getOrderAmount());
        }
        mGridAdapter = new ImageGridAdapter(getContext(), viewModel, this);
        mGridAdapter.setMaxCount(IMAGE_COUNT);
        mGridAdapter.setOnImageItemClickListener((adapter, item) -> {
            if (item != null && !TextUtils.isEmpty(item.imagePath)) {
                ImageViewsUtil.showImage(this, Lists.newArrayList(item.imagePath));
            }
        });
        // The photo-and-remark row is inflated into layout3 first, since edit_note and image_grid
        // are looked up from it below.
        LayoutInflater.from(getActivity()).inflate(R.layout.row_input_photo_layout, layout3);
        layout3.setBackgroundColor(Color.TRANSPARENT);
        mEditText = findViewById(R.id.edit_note);
        // Each text change overwrites the remark held by the view model, which submit sends with
        // the photos.
        bindUi(RxUtil.textChanges(mEditText), viewModel.setRemark());
        mGridView = findViewById(R.id.image_grid);
        mGridView.setAdapter(mGridAdapter);
        //确认送达
        bindUi(RxUtil.click(btn), aVoid -> {
            setProgressVisible(true);
            if (queryLoc == null) {
                queryLoc = new QueryLocUtil(getContext());
            }
            // Submission also waits for a location fix; without one an error is shown and nothing
            // is sent.
            queryLoc.queryLoc(located -> {
                if (located) {
                    // Only entries with a non-empty imageUrl are sent, so other grid items are
                    // skipped; with no photos an empty list is still submitted.
                    List<String> list = Lists.newArrayList();
                    if (mGridAdapter.getCount() > 0) {
                        for (ImageEntity entity : mGridAdapter.getList()) {
                            if (entity != null && !TextUtils.isEmpty(entity.imageUrl)) {
                                list.add(entity.imageUrl);
                            }
                        }
                    }
                    viewModel.submit(list, submitted -> {
                        // submitted is false both for the intercept response and for a rejected submit, so
                        // progress is hidden either way.
                        setProgressVisible(false);
                        if (submitted) {
                            submitSucc();
                        }
                    }, d -> {
                        // Runs when submit gets response code 8019; d is always null there, so the
                        // intercept details are fetched by this order's delivery code and only the
                        // first returned entry is shown.
                        viewModel.queryInterceptStatus(Lists.newArrayList(viewModel.getOrderDetailInfo().deliveryCode), deliveryInterceptEntiies -> {
                            if (deliveryInterceptEntiies != null && deliveryInterceptEntiies.size() > 0){
                                showInterceptTipsCloseBtn(deliveryInterceptEntiies.get(0));
                            }
                        });
                    });
                } else {
                    error(getString(R.string.text_error_query_loc));
                }
            });
        });
    }

    /**
     * Clears the grid's image files, shows the success message built from the order code as HTML,
     * and closes the screen with RESULT_OK.
     */
    private void submitSucc() {
        UploadImageUtil.delAllFile(mGridAdapter.getList());
        Toast.makeText(getActivity(),
                Html.fromHtml(getString(R.string.text_arrive_success,
                        viewModel.getOrderDetailInfo().orderCode)),Toast.LENGTH_LONG).show();
        getActivity().setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Location helper shared by the photo and submit paths, created lazily by whichever needs it
     * first and released in onPause and onDestroyView.
     */
    private QueryLocUtil queryLoc;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera request code is also checked in OrderConfirmViewModel. True means an
        // upload started, so progress stays on until its callback runs.
        if (requestCode == Utils.REQUEST_CODE_CAMERA) {
            if (mGridAdapter.onActivityResult(requestCode, resultCode, data, e -> {
                setProgressVisible(false);
            })){
                setProgressVisible(true);
            }else {
                setProgressVisible(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nulling it after release makes the next photo or submit build a fresh helper.
        if (queryLoc != null) {
            queryLoc.onDestroyView();
            queryLoc = null;
        }
    }

    @Override
    public void onDestroyView() {
        if (queryLoc != null) {
            queryLoc.onDestroyView();
        }
        super.onDestroyView();
    }

    @Override
    protected void operationDelivery(DeliveryInterceptEntiy event, boolean isClose) {
        setProgressVisible(true);
        viewModel.updateIntercept(event.deliveryCode, isClose, aVoid -> {
            setProgressVisible(false);
            if (!isClose){
                EventBus.getDefault().post(new UpdateOrderEvent());
                EventBus.getDefault().post(new FinishOrderDetailEvent());
                finish();
            }
        });
    }
}
