/*
 * Shows a read-only profile page for a user: account, name, phone, store, punctuality, star level
 * and star tags. In onViewCreated, after the views are looked up, the data is read as a UserInfo
 * parcel from the host activity's intent under KEY_INFO. setTagData then copies it into the text
 * views and builds a tag adapter for the flow layout. A BindPhoneViewModel is created from the
 * context and registered with the base class when the fragment attaches.
 */
package com.biz.app.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.base.BaseOrderInterceptFragment;
import com.biz.app.model.entity.UserInfo;
import com.biz.app.ui.bind.BindPhoneViewModel;
import com.biz.app.widget.flowlayout.FlowLayout;
import com.biz.app.widget.flowlayout.TagAdapter;
import com.biz.app.widget.flowlayout.TagFlowLayout;
import com.biz.app.widget.flowlayout.TagView;
import com.biz.util.Utils;

public class UserInfoFragment extends BaseOrderInterceptFragment {

    private BindPhoneViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model's constructor takes the attaching context, and initViewModel hands the
        // model to the base fragment.
        viewModel = new BindPhoneViewModel(context);
        initViewModel(viewModel);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_info,container,false);
    }

    private TextView tv_acc;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_rate;
    private TextView tv_store;
    private TextView tv_star;
    private TagFlowLayout mTagFlowLayout;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.setBackgroundResource(R.color.color_background);
        super.onViewCreated(view, savedInstanceState);

        // The toolbar comes from the base class and may be absent, hence the null check before
        // setting the title.
        if (this.mToolbar != null) {
            this.mToolbar.setTitle(getString(R.string.text_user_info));
        }

        tv_acc = findViewById(R.id.tv_acc);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_rate  = findViewById(R.id.tv_rate);
        tv_store = findViewById(R.id.tv_store);
        tv_star = findViewById(R.id.tv_star);
        mTagFlowLayout = findViewById(R.id.flowLayout);
        // This reads from the activity's intent, not the fragment's arguments, so the hosting
        // activity must put a UserInfo parcel under KEY_INFO.
        userInfo = getActivity().getIntent().getParcelableExtra("KEY_INFO");

        setTagData();
    }
    private UserInfo userInfo;

    public void setTagData(){
        // With no user info, every view keeps its inflated content and no adapter is set on the
        // flow layout.
        if(userInfo == null) return;

        tv_acc.setText(userInfo.account);
        tv_name.setText(userInfo.name);
        tv_phone.setText(userInfo.mobile);
        tv_store.setText(userInfo.depotName);

        tv_rate.setText(userInfo.getPunctuality());
        // The numeric star level is concatenated with a fixed one-character suffix.
        tv_star.setText(userInfo.starLevel + "星");
        tagAdapter = new TagAdapter<String>(userInfo.starTags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {

                // Sizes are converted from dp on each call: 8 dp horizontal and 4 dp vertical
                // padding, plus a 6 dp margin on every side of each tag.
                int tv_vpadding =  Utils.dip2px(4);
                int tv_hpadding = Utils.dip2px(8);
                int margin = Utils.dip2px(6);

                TagView tv = new TagView(parent.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, margin, margin, margin);
                tv.setPadding(tv_hpadding, tv_vpadding, tv_hpadding, tv_vpadding);
                tv.setLayoutParams(params);
                tv.setBackgroundResource(R.drawable.shape_edit_red_background_red);
                // A comma-separated tag shows only its first two parts joined by a space, so
                // Fast,Polite,Neat becomes Fast Polite. Fast, splits into a single part because
                // split drops trailing empty strings, so it is shown unchanged as Fast,.
                if(!TextUtils.isEmpty(s) && s.contains(",")){
                    String[] names = s.split(",");
                    if(names.length >= 2){
                        s = names[0]+" "+names[1];
                    }
                }
                tv.setText(s);
                tv.setTextColor(ContextCompat.getColor(UserInfoFragment.this.getContext(),R.color.color_red));
                return tv;
            }
        };

        mTagFlowLayout.setAdapter(tagAdapter);
    }

    private TagAdapter tagAdapter;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
