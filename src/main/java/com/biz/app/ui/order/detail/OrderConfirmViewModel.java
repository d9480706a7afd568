/*
 * Holds the order being confirmed and the courier's remark, and turns screen actions into server
 * requests handed to submitRequestThrowError. The order comes from the host activity's intent when
 * the view model is built. Camera results are uploaded to OSS with time, location and a POS flag
 * attached; arrival confirmation, intercept lookup and intercept updates each turn a non-OK
 * response into HttpErrorException, except that code 8019 on confirmation is reported to an
 * intercept listener instead.
 */
package com.biz.app.ui.order.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import cn.torrelin.playermachine.repository.OssRepository;

import com.biz.app.R;
import com.biz.app.app.BizApplication;
import com.biz.app.model.OrderModel;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.oss.ImageEntity;
import com.biz.app.oss.UploadImageUtil;
import com.biz.app.oss.UploadImageViewModel;
import com.biz.app.pos.PosUtil;
import com.biz.http.HttpErrorException;
import com.biz.util.SysTimeUtil;
import com.biz.util.TimeUtil;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;

import java.util.List;

public class OrderConfirmViewModel extends UploadImageViewModel {
    /**
     * Parcelable read from the "KEY_INFO" extra; null when the intent lacks it, and then submit
     * does nothing and calls neither consumer.
     */
    private OrderDetailInfo orderDetailInfo;

    public OrderDetailInfo getOrderDetailInfo() {
        return orderDetailInfo;
    }

    private String remark;

    public OrderConfirmViewModel(Object context) {
        super(context);
        orderDetailInfo = getActivity().getIntent().getParcelableExtra("KEY_INFO");
    }

    /**
     * OSS setup is wrapped in an Observable so each success it emits starts the upload, and init
     * errors reach the same chain. The upload carries the system time as "yyyy-MM-dd HH:mm:ss" and
     * the user's latitude and longitude turned into strings.
     */
    protected void uploadImage(String path, Consumer<ImageEntity> consumer) {
        submitRequestThrowError(Observable.create((ObservableEmitter<Boolean> emitter) -> {
            OssRepository.Singleton.INSTANCE.getOssRepository().init(emitter::onNext, emitter::onError);
        }).flatMap(aBoolean -> UploadImageUtil.upload(path, PosUtil.isPosAgent(), TimeUtil.format(SysTimeUtil
                .getSysTime(BizApplication.getAppContext()), "yyyy-MM-dd HH:mm:ss"),
                "" + UserModel.getInstance().getUserLat(), "" + UserModel.getInstance().getUserLon())), consumer);
    }

    /**
     * 确认送达
     */
    @SuppressLint("CheckResult")
    public void submit(List<String> list, Consumer<Boolean> consumer, Consumer<DeliveryInterceptEntiy> interceptListener) {
        if (orderDetailInfo == null) {
            return;
        }
        // Maps the response to a result: OK gives true, 8019 calls interceptListener with null
        // before false reaches consumer, and any other code throws HttpErrorException.
        submitRequestThrowError(OrderModel.confirmArrive(orderDetailInfo.deliveryCode, remark, list).map(responseJson -> {
            if (responseJson.isOk()) {
                return true;
            }
            if (responseJson.code == 8019){
                interceptListener.accept(null);
                return false;
            }else{
                throw new HttpErrorException(responseJson);
            }
        }), consumer);
    }

    /**
     * Returns a setter for the fragment's text stream; remark stays null until it first runs.
     */
    public Consumer<String> setRemark() {
        return s -> {
            remark = s;
        };
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Consumer<ImageEntity> consumer) {
        // True only for an OK camera result with a camera URI held; a cancelled capture returns
        // false silently, and a missing URI toasts a retry prompt first.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Utils.REQUEST_CODE_CAMERA) {
                if (mUri != null) {
                    getActivity().setProgressVisible(true);
                    uploadImage(Utils.getPath(getActivity(), mUri), consumer);
                    return true;
                }
                ToastUtils.showShort(getActivity(), getString(R.string.text_toast_retry_choose_image));
            }
        }
        return false;
    }

    public void queryInterceptStatus(List<String> deliveryCodes, Consumer<List<DeliveryInterceptEntiy>> consumer) {
        submitRequestThrowError(OrderModel.queryInterceptStatus(deliveryCodes).map(responseJson -> {
            if (responseJson.isOk()) {
                return responseJson.data;
            }
            throw new HttpErrorException(responseJson);
        }),consumer);
    }

    public void updateIntercept(String deliveryCode, boolean isClose, Consumer<Object> consumer) {
        // isClose selects DELIVERY_INTERCEPT_FALSE; otherwise DELIVERY_INTERCEPT_SUCCESS is sent.
        submitRequestThrowError(OrderModel.updateIntercept(deliveryCode, isClose ? DeliveryInterceptEntiy.DELIVERY_INTERCEPT_FALSE : DeliveryInterceptEntiy.DELIVERY_INTERCEPT_SUCCESS).map(responseJson -> {
            if (responseJson.isOk()) {
                return responseJson.data;
            }
            throw new HttpErrorException(responseJson);
        }),consumer);
    }
}
