/*
 * Hosts the order tab page: a toolbar showing the user's title sits above a TabLayout tied to a
 * ViewPager of order list fragments. Views are inflated in onCreateView and then looked up and
 * configured in onViewCreated. The title is refreshed again each time the fragment resumes.
 */
package com.biz.app.ui.home.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.app.R;
import com.biz.app.model.UserModel;
import com.biz.app.widget.NoSwipeViewPager;
import com.biz.base.BaseLazyFragment;
import com.biz.base.FragmentAdapter;
import com.biz.util.Lists;
import com.biz.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class MyOrderViewPageFragment extends BaseLazyFragment {

    private TabLayout mTabLayout;
    private NoSwipeViewPager mViewPager;
    private Toolbar mToolbar;
    private FragmentAdapter mFragmentAdapter;
    private List<Fragment> fragments;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The outer frame is inflated first because the toolbar layout and the pager layout are
        // attached into its layout and frame_holder containers.
        View frameView = inflater.inflate(R.layout.frame_layout_with, container, false);
        inflater.inflate(R.layout.activity_with_toolbar_layout, getView(frameView, R.id.layout));
        inflater.inflate(R.layout.fragment_navigation_viewpager, getView(frameView, R.id.frame_holder));
        return frameView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout = getView(view, R.id.tabLayout);
        mViewPager = getView(view, R.id.viewpager);
        mToolbar = getView(view, R.id.toolbar);
        // Removes the navigation icon and puts the ic_location drawable to the left of the title
        // text.
        mToolbar.setNavigationIcon(null);
        mToolbar.setTitleTextColor(getColor(R.color.color_white));
        mToolbar.setTextDrawableLeft(R.drawable.ic_location);
        mToolbar.setTitle(UserModel.getInstance().getTitle());
        initTab();
    }


    private void initTab() {
        List<String> titles = Lists.newArrayList(getString(R.string.tab_distribution_ing), getString(R.string.tab_distribution));
        fragments = new ArrayList<>();
        OrderDeliveryOrderListFragment fragment = new OrderDeliveryOrderListFragment();
        fragments.add(fragment);
        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragments, titles);
        mViewPager.setAdapter(mFragmentAdapter);
        // The offscreen limit equals the page count, so every page stays alive once it has been
        // created.
        mViewPager.setOffscreenPageLimit(fragments.size());
        // Called after the adapter is set, so the tabs are built from the adapter's pages and
        // titles.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleText();
    }

    /**
     * mToolbar is null until onViewCreated runs, so calls made before then do nothing.
     */
    public void setTitleText() {
        if (mToolbar != null) {
            mToolbar.setTitle(UserModel.getInstance().getTitle());
        }
    }
}
