/*
 * Shows a QR code for paying the business and waits for the payment to be confirmed. The screen
 * first asks whether the order is already paid. If it is, the success dialog appears; in the
 * completion action, the QR code URL is loaded and a two-minute poll for the result is started at
 * the same time. Success sets RESULT_OK and closes the screen once its dialog is dismissed.
 * Leaving early, by the button or by back, always passes through a confirmation dialog.
 */
package com.biz.app.ui.order.pay;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.biz.app.R;
import com.biz.app.widget.PaySuccDialogFragment;
import com.biz.app.widget.TipsDialogFragment;
import com.biz.base.BaseFragment;
import com.biz.base.FragmentBackHelper;
import com.facebook.drawee.view.SimpleDraweeView;

public class ShowQRCodeFragment extends BaseFragment implements FragmentBackHelper {

    private SimpleDraweeView qrCode;
    private Button btn;
    private ShowQRCodeViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel = new ShowQRCodeViewModel(getBaseActivity());
        initViewModel(viewModel);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_qr_code_layout, container, false);
        mToolbar = getView(getBaseActivity(), R.id.toolbar);
        setTitle(R.string.text_pay_to_business);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        qrCode = findViewById(R.id.qr_code);
        btn = findViewById(R.id.btn);

        // With no navigation icon, the button and back are the only ways out, and both ask for
        // confirmation.
        mToolbar.setNavigationIcon(null);
        btn.setOnClickListener((View v) -> {
            dismissDialog();
        });


        setProgressVisible(true);
        // Paid already: the success dialog appears. In the completion action the QR code is
        // fetched and polling begins without waiting for the image.
        viewModel.requestResult(t -> showPaySuccess(), () -> {
            viewModel.getQRCode((String url) -> {
                setProgressVisible(false);
                // An empty URL leaves the image blank while polling still runs.
                if (!TextUtils.isEmpty(url)) {
                    qrCode.setImageURI(Uri.parse(url));
                }
            });
            getPayResult();
        });
    }

    private void showPaySuccess() {
        // No data intent is set, unlike the POS screen, so the caller gets only the result code.
        getBaseActivity().setResult(Activity.RESULT_OK);
        PaySuccDialogFragment dialogFragment = PaySuccDialogFragment.newInstance("支付成功");
        dialogFragment.setOnDismissListener(() -> {
            ShowQRCodeFragment.this.finish();
        });
        dialogFragment.showDialogFragment(getChildFragmentManager());
    }

    private void getPayResult(){
        viewModel.getResultForTwoMinutes((t) -> {
            showPaySuccess();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewModel.onDestroy();
    }

    /**
     * Shows a confirmation dialog rather than dismissing one. Its left button does nothing here,
     * and its right button closes the screen.
     */
    public void dismissDialog() {

        TipsDialogFragment.newInstance(getString(R.string.text_confirm_cancel_pay), getString(R.string.btn_confirm))
                .setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
                    @Override
                    public void onLeftClick(View v, TipsDialogFragment.TipsContent content) {

                    }

                    @Override
                    public void onRightClick(View v, TipsDialogFragment.TipsContent content) {
                        ShowQRCodeFragment.this.finish();
                    }
                }).showDialogFragment(getChildFragmentManager());
    }

    @Override
    public boolean onBackPressed() {
        dismissDialog();
        return true;
    }
}
