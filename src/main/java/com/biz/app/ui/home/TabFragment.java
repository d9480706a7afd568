/*
 * Hosts a two-page order screen: a toolbar showing the user's title with a location icon and an
 * exit menu, above a TabLayout bound to a ViewPager. onCreateView inflates the layout, then
 * onViewCreated sets up the toolbar through ToolbarBuilder and builds the pager from two parallel
 * lists, tab titles and page fragments, whose indexes must line up.
 */
package com.biz.app.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.app.R;
import com.biz.app.base.BaseOrderInterceptFragment;
import com.biz.app.model.UserModel;
import com.biz.app.ui.home.main.ImmediateFragment;
import com.biz.app.ui.home.main.NormalFragment;
import com.biz.base.FragmentAdapter;
import com.biz.util.Lists;
import com.biz.util.Utils;
import com.biz.widget.Toolbar;

import java.util.List;

public class TabFragment  extends BaseOrderInterceptFragment{
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private FragmentAdapter mFragmentAdapter;
    private AppBarLayout mAppBarLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.order_tab_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        mToolbar = view.findViewById(R.id.toolbar);
        if(mToolbar != null){
            mToolbar.setTitleTextColor(getColor(R.color.color_white));
            mToolbar.setTextDrawableLeft(R.drawable.ic_location);
            mToolbar.setTitle(UserModel.getInstance().getTitle());
        }
        mAppBarLayout = findViewById(R.id.appbar);
        mToolbar.setContentInsetStartWithNavigation(Utils.dip2px(50));
        ToolbarBuilder.Builder(mToolbar).setExitMenu();

        mTabLayout = findViewById(R.id.tabs);
        mViewPager = findViewById(R.id.viewpager);
        // Titles are listed in the same order as the fragments added below, so index 0 pairs the
        // immediate tab with ImmediateFragment and index 1 pairs the normal tab with
        // NormalFragment.
        List<String> titles = Lists.newArrayList(getString(R.string.tab_now),getString(R.string.tab_normal));

        List<Fragment> fragments = Lists.newArrayList();
        fragments.add(new ImmediateFragment());
        fragments.add(new NormalFragment());
        // The child fragment manager ties both pages to this fragment's lifecycle rather than the
        // activity's.
        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragments, titles);
        mViewPager.setAdapter(mFragmentAdapter);
        // A limit of one keeps one neighbour alive on each side, so with only two pages both stay
        // created while either is shown.
        mViewPager.setOffscreenPageLimit(1);
        mTabLayout.setupWithViewPager(mViewPager);
        mToolbar.setTextDrawableLeft(R.drawable.ic_location);
    }
}
