/*
 * Screen for binding a phone number with an image captcha and an SMS code. onAttach must run
 * first: it creates the BindPhoneViewModel and the CodeUtils instance that onViewCreated relies
 * on. Each edit field pushes its text into the view model, and each new captcha's expected code is
 * handed to the view model as well. Tapping send-code asks the view model for an SMS and then
 * starts a 60 second countdown on that label, while OK binds the number and closes the screen.
 */
package com.biz.app.ui.bind;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.base.BaseOrderInterceptFragment;
import com.biz.util.RxUtil;

public class BindPhoneFragment extends BaseOrderInterceptFragment {



    EditText mEditSmsImg;
    EditText mEditPhone;
    EditText mEditSmsCode;

    View mBtnOk;
    ImageView mImgCode;
    TextView mTvCode;

    BindPhoneViewModel viewModel;
    CodeUtils mCodeUtils;
    /**
     * Kept so onDestroy can cancel the countdown; each send-code success replaces it with a new
     * timer.
     */
    CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bind_phone, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.setBackgroundResource(R.color.color_background);
        super.onViewCreated(view, savedInstanceState);
        mToolbar.setTitle(R.string.title_bind_phone);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.black));
        mToolbar.setNavigationIcon(R.drawable.ic_back_black);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.white));
        mImgCode = view.findViewById(R.id.iv_code);
        mBtnOk = view.findViewById(R.id.btn_ok);
        mEditPhone = view.findViewById(R.id.edit_phone);
        mEditSmsImg = view.findViewById(R.id.edit_smsImg);
        mEditSmsCode = view.findViewById(R.id.edit_smsCode);
        mTvCode = view.findViewById(R.id.tv_smsCode);

        // Needs mImgCode found above plus mCodeUtils and viewModel from onAttach, so it must stay
        // after the findViewById calls.
        createBitmap();

        // Every text change is forwarded, so the view model always holds the current input.
        bindUi(RxUtil.textChanges(mEditPhone), viewModel.setTelPhone());
        bindUi(RxUtil.textChanges(mEditSmsCode), viewModel.setSmsCode());
        bindUi(RxUtil.textChanges(mEditSmsImg), viewModel.setImgCode());
        // Tapping the image draws a new captcha and replaces the code held by the view model.
        bindUi(RxUtil.click(mImgCode), view1 -> createBitmap());

        bindUi(RxUtil.click(mTvCode), view1 -> {
            setProgressVisible(true);
            // The callback hides the progress indicator and then disables the label with a
            // countdown.
            viewModel.getSmsCode(() -> {
                setProgressVisible(false);
                countDownTimer(mTvCode);
            });
        });
        bindUi(RxUtil.click(mBtnOk), o -> {
            setProgressVisible(true);
            // On the callback the progress is hidden and the screen closes.
            viewModel.bindPhone(() -> {
                setProgressVisible(false);
                finish();
            });
        });
        mToolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel = new BindPhoneViewModel(context);
        initViewModel(viewModel);
        mCodeUtils = CodeUtils.getInstance();
    }


    /**
     * Counts down 60000 ms in 1000 ms ticks and shows whole seconds left, e.g. 59999 ms shows
     * "59s"; onFinish restores the resend text and re-enables the label.
     */
    public void countDownTimer(TextView tv){
        tv.setEnabled(false);
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {

                tv.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tv.setText(getString(R.string.text_send_code_re));
                tv.setEnabled(true);
            }
        }.start();
    }

    public void cancleCountDownTimer(){
        // Null when no code was ever requested.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

    /**
     * Generates a new code, shows its bitmap and gives the view model that same code, so the view
     * model always holds the one on screen.
     */
    public void createBitmap(){
        mCodeUtils.createCode();
        mImgCode.setImageBitmap(mCodeUtils.createBitmap());
        viewModel.setCodeUtilsCode(mCodeUtils.getCode());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks so the timer no longer updates the label or calls getString after the
        // fragment is gone.
        cancleCountDownTimer();
    }
}
