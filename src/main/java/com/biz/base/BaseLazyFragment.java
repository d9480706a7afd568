package com.biz.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * A fragment that loads its data only once its view is ready and it is visible to the user (a
 * ViewPager page sets that through setUserVisibleHint). Until setHasLoaded(true) is called,
 * lazyLoad() runs again each time the page becomes visible.
 */
public abstract class BaseLazyFragment extends BaseFragment {

    private boolean isPrepared;
    private boolean hasLoaded;

    /**
     * onActivityCreated comes after onViewCreated has returned, so subclasses have set up their
     * views when lazyLoad() runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared = false;
    }

    private void tryLazyLoad() {
        if (isPrepared && getUserVisibleHint() && !hasLoaded) {
            lazyLoad();
        }
    }

    /**
     * Loads the data of the page. Empty by default.
     */
    public void lazyLoad() {
    }

    public void setHasLoaded(boolean hasLoaded) {
        this.hasLoaded = hasLoaded;
    }
}
