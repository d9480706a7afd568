/*
 * Searches members by a typed keyword and lets the user phone one from the results. The search
 * button passes the trimmed text to MemberTelViewModel, and the result fills MemberAdapter.
 * Tapping a row compares the member's number with the bound phone from BindPhoneViewModel; the app
 * then warns, offers to bind a phone, or confirms and opens the dialer. Failures reported through
 * error empty the list and show the no-result text.
 */
package com.biz.app.ui.tel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.biz.app.R;
import com.biz.app.base.BaseOrderInterceptFragment;
import com.biz.app.ui.bind.BindPhoneFragment;
import com.biz.app.ui.bind.BindPhoneViewModel;
import com.biz.util.DialogUtil;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.widget.recyclerview.SuperRecyclerView;

public class MemberTelFragment extends BaseOrderInterceptFragment {

    private EditText mEditSearch;
    private View mBtnSearch;
    private SuperRecyclerView mSuperRecyclerView;

    private MemberAdapter mAdapter;

    private MemberTelViewModel mViewModel;
    private BindPhoneViewModel mBindPhoneViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both view models are built at attach time, before onViewCreated wires the listeners that
        // use them; only the search model is passed to initViewModel.
        mViewModel = new MemberTelViewModel(this);
        initViewModel(mViewModel);

        mBindPhoneViewModel = new BindPhoneViewModel(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_tel, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar.setTitle(R.string.title_member_tel);

        mEditSearch = findViewById(R.id.edit_search);
        mBtnSearch = findViewById(R.id.btn_search);

        mSuperRecyclerView = findViewById(R.id.list);
        mAdapter = new MemberAdapter();
        mAdapter.setOnItemClickListener((v, entity) -> {
            String bindPhone = mBindPhoneViewModel.getSpBindPhone();


            // Checked first, and only when a phone is bound: tapping the member whose number
            // equals the bound one shows a notice and stops there.
            if (!TextUtils.isEmpty(bindPhone) && bindPhone.equals(entity.mobile)) {//当前手机和绑定手机相同提示

                DialogUtil.createDialogView(getBaseActivity(), getString(R.string.text_phone_same),
                        (dialog, which) -> dialog.dismiss(),
                        R.string.btn_ok, false);

                return;
            }
            // Reached when no phone is bound; the confirm button opens BindPhoneFragment instead
            // of calling.
            if (TextUtils.isEmpty(bindPhone)) {//当前未绑定手机号提示
                DialogUtil.createDialogView(getContext(),
                        "当前未绑定手机号是否去绑定？",
                        (dialog, which) -> dialog.dismiss(), R.string.btn_cancel, (dialog, which) -> {
                            dialog.dismiss();
                            IntentBuilder.Builder()
                                    .startParentActivity(getActivity(), BindPhoneFragment.class, true);//跳转绑定
                        }, R.string.btn_go_bind);

                return;
            }

            // With a bound phone that differs from the member's number, the dialog shows both
            // numbers. Its call button opens the dialer with a tel: URI rather than placing the
            // call directly.
            DialogUtil.createDialogView(getBaseActivity(),
                    entity.mobile,
                    getString(R.string.text_please_call_use_bind_mobile, bindPhone),
                    (dialog, which) -> dialog.dismiss(),
                    R.string.btn_cancel,
                    (dialog, which) -> {
                        IntentBuilder
                                .Builder(Intent.ACTION_DIAL, Uri.parse("tel:" + entity.mobile))
                                .setFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .startActivity(getActivity());
                        dialog.dismiss();
                    },
                    R.string.btn_call, false);

        });

        mSuperRecyclerView.setAdapter(mAdapter);

        mBtnSearch.setOnClickListener(v -> {
            dismissKeyboard();
            if (TextUtils.isEmpty(mEditSearch.getText().toString().trim())) {
                // Calls the base class error directly, so a blank query shows the hint without
                // running this class's override, which would clear the list.
                super.error(getString(R.string.text_hint_search_member));
            } else {
                setProgressVisible(true);
                // The text is trimmed again here, so the query sent is the same text that passed
                // the blank check.
                request(mEditSearch.getText().toString().trim());
            }
        });

        mSuperRecyclerView.setRefreshing(false);
    }

    protected void request(String content) {
        mViewModel.search(content, result -> {
            // setList also clears the adapter's selection; a null or empty result also switches
            // the empty view to the no-member text.
            mAdapter.setList(result);
            if (result == null || result.size() == 0) {
                mSuperRecyclerView.setEmptyTitleText(R.string.text_empty_search_member_tel);
            }
            setProgressVisible(false);
        });
    }

    /**
     * Handles request failures by hiding the progress that the search button showed, replacing the
     * list with an empty one and ending any refresh animation.
     */
    @Override
    public void error(String msg) {
        setProgressVisible(false);
        mSuperRecyclerView.setEmptyTitleText(R.string.text_empty_search_member_tel);
        mAdapter.setList(Lists.newArrayList());
        if (mSuperRecyclerView != null) {
            mSuperRecyclerView.refreshComplete();
        }
    }

}
