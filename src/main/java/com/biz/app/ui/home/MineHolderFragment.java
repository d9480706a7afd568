package com.biz.app.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.biz.app.R;
import com.biz.app.base.BaseOrderInterceptFragment;

/**
 * Tab host for MineFragment. It provides a frame_holder container so screens such as order history
 * can stack over it in the child manager.
 */
public class MineHolderFragment extends BaseOrderInterceptFragment {


    FrameLayout frameLayout;
    MineFragment mMineFragment;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setId(R.id.frame_holder);
        return frameLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child instance is kept across view recreation, taken back by its tag from the child
        // manager when the host is restored, and is added only when not already attached, which
        // avoids a second copy.
        if (mMineFragment == null)
            mMineFragment = (MineFragment) getChildFragmentManager().findFragmentByTag(MineFragment.class.getName());
        if (mMineFragment == null)
            mMineFragment = new MineFragment();
        if (!mMineFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.frame_holder, mMineFragment, MineFragment.class.getName())
                    .commitNowAllowingStateLoss();
        }
    }

    /**
     * Refreshes phone binding on each lazy load. It does nothing before the child's view exists; the
     * child's onViewCreated fetches the binding itself.
     */
    @Override
    public void lazyLoad() {
        if (mMineFragment != null && mMineFragment.getView() != null) {
            mMineFragment.getBindPhone();
        }
    }
}
