package com.biz.app.ui.order.pay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.app.R;
import com.biz.base.BaseActivity;
import com.biz.base.BaseFragment;
import com.biz.util.ToastUtils;
import com.google.zxing.Result;
import com.tbruyelle.rxpermissions2.RxPermissions;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Full-screen scanner that returns the first decoded text to the calling activity as PAYMENT_CODE
 * with RESULT_OK, then finishes.
 */
public class ScanQRCodeFragment extends BaseFragment implements ZXingScannerView
        .ResultHandler {

    public static final String PAYMENT_CODE = "PAYMENT_CODE";

    private ZXingScannerView mScannerView;
    private boolean permissionRefused;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mToolbar =  getView(getBaseActivity(), R.id.toolbar);
        setTitle("扫码支付");

        mScannerView = new ZXingScannerView(getContext());
        return mScannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set on every resume. The camera starts only once permission is granted
        // and is stopped in onPause. After a refusal the permission is asked for again only once it
        // has been granted elsewhere: the system's dialog pauses this screen, and each resume would
        // show it anew.
        mScannerView.setResultHandler(this);
        // The cast requires the fragment's context to be a BaseActivity.
        RxPermissions rxPermissions = new RxPermissions((BaseActivity)getContext());
        if (permissionRefused && !(rxPermissions.isGranted(Manifest.permission.CAMERA)
                && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            return;
        }

        rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        mScannerView.startCamera();
                    } else {
                        permissionRefused = true;
                        ToastUtils.showShort(getContext() ,R.string.text_error_permission_storage);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        getBaseActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(PAYMENT_CODE, result.getText()));

        finish();
    }
}
