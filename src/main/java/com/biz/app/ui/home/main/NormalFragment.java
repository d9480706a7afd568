/*
 * Main tab that plugs NormalViewModel into the shared list screen and reports page type 0 to the
 * search screen.
 */
package com.biz.app.ui.home.main;

import android.content.Context;

/***
 * 普通
 * */
public class NormalFragment extends BaseMainOrderListFragment {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel = new NormalViewModel(this);
        initViewModel(viewModel);
    }

    @Override
    protected int getPageType() {
        return 0;
    }
}
