/*
 * Shows the rating given on an order as a star bar and a flow layout of star tags. Both come from
 * an OrderDetailInfo parcel that the host activity's intent carries under KEY_INFO. onViewCreated
 * looks up the views, reads the parcel and calls setTagData. setTagData fills the bar and, when
 * tags exist, builds a tag adapter.
 */
package com.biz.app.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.biz.app.R;
import com.biz.app.base.BaseOrderInterceptFragment;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.widget.ZyRatingBar;
import com.biz.app.widget.flowlayout.FlowLayout;
import com.biz.app.widget.flowlayout.TagAdapter;
import com.biz.app.widget.flowlayout.TagFlowLayout;
import com.biz.app.widget.flowlayout.TagView;
import com.biz.util.Utils;

public class UserStarFragment extends BaseOrderInterceptFragment {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_star,container,false);
    }

    private ZyRatingBar ratingbar_pack;
    private TagFlowLayout mTagFlowLayout;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.setBackgroundResource(R.color.color_background);
        super.onViewCreated(view, savedInstanceState);
        mToolbar.setTitle(getString(R.string.text_user_evaluate));
        ratingbar_pack = findViewById(R.id.ratingbar_pack);
        mTagFlowLayout = findViewById(R.id.flowLayout);

        // This uses the same key as the user info page but a different type, so the activity must
        // put an OrderDetailInfo here.
        detailInfo = getActivity().getIntent().getParcelableExtra("KEY_INFO");

        setTagData();
    }

    private OrderDetailInfo detailInfo;
    public void setTagData(){
        // The bar is set before the null check, so a missing detail still shows 0 stars.
        ratingbar_pack.setStar(detailInfo != null ? detailInfo.starLevel : 0f);

        // Without a detail or its tag list, no adapter is set on the flow layout.
        if(detailInfo == null || detailInfo.starTags == null) return;
        tagAdapter = new TagAdapter<String>(detailInfo.starTags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {

                // Tags are styled as on the user info page: 8 dp horizontal and 4 dp vertical
                // padding, a 6 dp margin, and red background and text. Here the tag text is shown
                // verbatim, with no comma handling.
                int tv_vpadding =  Utils.dip2px(4);
                int tv_hpadding = Utils.dip2px(8);
                int margin = Utils.dip2px(6);

                TagView tv = new TagView(parent.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, margin, margin, margin);
                tv.setPadding(tv_hpadding, tv_vpadding, tv_hpadding, tv_vpadding);
                tv.setLayoutParams(params);
                tv.setBackgroundResource(R.drawable.shape_edit_red_background_red);
                tv.setText(s);
                tv.setTextColor(ContextCompat.getColor(UserStarFragment.this.getContext(),R.color.color_red));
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
