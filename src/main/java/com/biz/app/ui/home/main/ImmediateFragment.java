/*
 * Main tab that plugs ImmediateViewModel into the shared list screen and reports page type 0 to
 * the search screen.
 */
package com.biz.app.ui.home.main;

import android.content.Context;

/***
 * 即时
 * */
public class ImmediateFragment extends BaseMainOrderListFragment {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel = new ImmediateViewModel(this);
        initViewModel(viewModel);
    }


    @Override
    protected int getPageType() {
        return 0;
    }

}
