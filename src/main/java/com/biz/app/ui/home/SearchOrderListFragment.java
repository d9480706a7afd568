/*
 * Search screen built on the order list, with a layout that adds a search field, a back button and
 * a search button. Each text change filters the adapter's current items and also, through the
 * TextWatcher, reloads the full list when the trimmed text is empty or clears search results
 * otherwise. Tapping search passes the last trimmed text to requesSearchList. All three request
 * hooks are empty here and left to subclasses.
 */
package com.biz.app.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.app.R;
import com.biz.app.widget.ClearEditText;
import com.biz.util.RxUtil;

public class SearchOrderListFragment extends BaseOrderListFragment {

    protected ClearEditText editSearch;
    protected View ivSearch;
    protected View ivBack;
    /**
     * MainActivity uses this code too when it opens order details.
     */
    public static final int REQUEST_CODE = 1030;
    protected String searchText;
    protected View llSearch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editSearch = findViewById(view, R.id.edit_search);
        ivBack = findViewById(view, R.id.iv_back);
        ivSearch = findViewById(view,R.id.iv_search);
        llSearch = findViewById(view,R.id.ll_search);
        // The same field has two listeners: this one filters local items, and the watcher below
        // drives the request hooks.
        bindUi(RxUtil.textChanges(editSearch), str -> filter(str));
        editSearch.addTextChangedListener(textWatcher);
        bindUi(RxUtil.click(ivSearch), o -> requesSearchList(searchText));
        bindUi(RxUtil.click(ivBack), o -> finish());
    }



    protected TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is trimmed, so a field holding only spaces counts as empty and calls
            // requestList.
            searchText = editSearch.getText().toString().trim();
            if (TextUtils.isEmpty(searchText))
                requestList();
            else
                clearSearchList();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * 另外实现
     */
    public void clearSearchList() {
    }

    public void requestList() {
    }

    public void requesSearchList(String text) {
    }
}
