/*
 * Shows a searchable, paged list of past orders inside a parent fragment, filtered by delivery
 * code, delivery type and a date range. Each filter control writes into the shared mSearchInfo and
 * then calls request(). request() clears lastFlag, reloads the first page through
 * OrderHistoryViewModel and keeps the returned lastFlag, which requestMore() sends to append the
 * next page. A coupon-apply event opens a confirm dialog; confirming asks the view model to apply
 * and then reloads the list. Back or toolbar navigation removes this fragment from its parent's
 * child fragment manager.
 */
package com.biz.app.ui.home.his;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.event.TicketApplyEvent;
import com.biz.app.model.entity.OrderHisSearchInfo;
import com.biz.app.ui.home.BaseOrderListFragment;
import com.biz.app.ui.order.OrderAdapter;
import com.biz.app.widget.MyDataPickerDialog;
import com.biz.app.widget.TipsDialogFragment;
import com.biz.base.BaseArrayListAdapter;
import com.biz.base.FragmentBackHelper;
import com.biz.util.DrawableHelper;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.biz.util.TimeUtil;
import com.biz.util.Utils;

import java.util.Calendar;
import java.util.List;

public class OrderHistoryListFragment extends BaseOrderListFragment implements FragmentBackHelper {
    @Override
    public boolean onBackPressed() {
        try {
            getParentFragment()
                    .getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.left_in, R.anim.right_out)
                    .remove(this)
                    .commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Created in onAttach and used by every search and by the coupon apply, so it must exist
     * before the first request() in onViewCreated.
     */
    OrderHistoryViewModel mOrderHistoryViewModel;

    private EditText editSearch;

    private TextView tvSearch;
    private EditText editDate;
    private TextView spinner;
    private TextView textCount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is passed as the view model's tag, and initViewModel hands the view model
        // to the base fragment before any request is made.
        mOrderHistoryViewModel = new OrderHistoryViewModel(getActivity());
        initViewModel(mOrderHistoryViewModel);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_order_layout, container, false);
        view.setBackgroundResource(R.color.color_background);
        mToolbar = findViewById(view, R.id.toolbar);
        mToolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        // A fresh OrderHisSearchInfo is made each time the view is created, so all filters reset.
        // onViewCreated and request() rely on it being non-null.
        mSearchInfo = new OrderHisSearchInfo();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built here with the history item layout and history-order mode and then
        // set on the recycler view.
        adapter = new OrderAdapter(this, R.layout.item_order_history_layout);
        adapter.setIsHisOrder(true);
        mSuperRecyclerView.setAdapter(adapter);

        editSearch = findViewById(R.id.edit_search);
        tvSearch = findViewById(R.id.tv_search);
        editDate = findViewById(R.id.edit_date);
        spinner = findViewById(R.id.text_filter);
        spinner.setText(R.string.text_all);
        // Tapping the filter label opens a ListPopupWindow anchored to it, listing the entries of
        // R.array.array_filter.
        spinner.setOnClickListener((anchor) -> {
            ListPopupWindow pop = new ListPopupWindow(anchor.getContext());
            FilterAdapter adapter = new FilterAdapter(getContext());
            final List<String> list = Lists.newArrayList(getResources().getStringArray(R.array.array_filter));
            adapter.setList(list);
            pop.setAdapter(adapter);
            pop.setAnchorView(anchor);
            pop.setOnItemClickListener((parent, itemView, position, id) -> {
                spinner.setText(list.get(position).toString());
                // deliveryType is the 1-based position in array_filter: the first entry sets 1 and
                // the third sets 3. The list then reloads from the first page.
                mSearchInfo.deliveryType = position + 1;
                pop.dismiss();
                request();
            });
            pop.show();

        });

        textCount = findViewById(R.id.text_count);

        // With touch focus off, the keyboard does not open and a tap only reaches the click
        // listener that shows the pickers.
        editDate.setFocusableInTouchMode(false);
        // Each text change in the search box goes to filter(). The search request only reads the
        // box when tvSearch is clicked.
        bindUi(RxUtil.textChanges(editSearch), this::filter);

        // The calendar is read once, when the view is created, so both pickers open on that day
        // however long the screen stays open.
        Calendar calendar = Calendar.getInstance();
        editDate.setOnClickListener(v -> {
            // The start picker's callback opens a second picker for the end date. Nothing is
            // written to mSearchInfo until the end date is also chosen.
            DatePickerDialog dialog = new MyDataPickerDialog(getContext(), (startPicker, year, month, dayOfMonth) -> {
                // DatePicker months are 0-based, so a month value of 2 is written as 3. Days and
                // months are not zero-padded.
                String startDate = year + "-" + (month + 1) + "-" + dayOfMonth;

                final DatePickerDialog endDatePickerDialog = new MyDataPickerDialog(getContext(), (endPicker, endYear, endMonth, endDayOfMonth) -> {
                    String endDate = endYear + "-" + (endMonth + 1) + "-" + endDayOfMonth;
                    // Both bounds are set together, only after the end date is picked.
                    mSearchInfo.startDate = TimeUtil.parse(startDate, "yyyy-MM-dd");
                    // Adding one day minus 1 ms moves the end to the last millisecond of
                    // the chosen day, making the range inclusive.
                    mSearchInfo.endDate = TimeUtil.parse(endDate, "yyyy-MM-dd") + DateUtils.DAY_IN_MILLIS - 1;
                    editDate.setText(startDate + "~" + endDate);
                    request();
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                final DatePicker endDatePicker = endDatePickerDialog.getDatePicker();
                endDatePickerDialog.setTitle(getString(R.string.dialog_end_date));
                // Cancelling the end picker clears the shown range text but leaves any earlier
                // startDate and endDate in mSearchInfo.
                endDatePickerDialog.setOnCancelListener((dialog1 -> {
                    editDate.setText("");
                }));
                // The end picker's minimum is the chosen start day, so it offers no end date
                // earlier than the start.
                endDatePicker.setMinDate(TimeUtil.parse(startDate, "yyyy-MM-dd"));
                endDatePickerDialog.show();


            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.setTitle(getString(R.string.dialog_start_date));

            dialog.show();

        });

        // Pull-to-refresh restarts paging from the first page.
        mSuperRecyclerView.setRefreshListener(() -> {
            request();
        });
        // Load-more passes OrderHisSearchInfo.pageSize to the list view and appends the next page
        // using the stored lastFlag.
        mSuperRecyclerView.setupMoreListener((overallItemsCount, itemsBeforeMore, maxLastVisiblePosition) -> {
            requestMore();

        }, OrderHisSearchInfo.pageSize);

        bindUi(RxUtil.click(tvSearch), v -> {
            // mSearchInfo is recreated if it is null, then the trimmed search text becomes
            // deliveryCode. An empty box sends an empty code.
            if (mSearchInfo == null) {
                mSearchInfo = new OrderHisSearchInfo();
            }
            mSearchInfo.deliveryCode = editSearch.getText().toString().trim();
            request();
        });
        // The first load shows the progress view, and request()'s reply hides it.
        setProgressVisible(true);
        request();
    }

    @Override
    public void filter(String sequence) {
        super.filter(sequence);
    }

    @Override
    public void onDestroy() {
        // Progress is hidden before destruction so the indicator is not left showing.
        setProgressVisible(false);
        super.onDestroy();
    }

    /**
     * Restarts paging: with lastFlag cleared, the search starts at the first page. The reply
     * replaces the adapter contents, sets the total count, keeps the new lastFlag for
     * requestMore() and ends both the refresh and progress indicators.
     */
    final void request() {
        mSuperRecyclerView.setRefreshing(true);

        mSearchInfo.lastFlag = null;

        mOrderHistoryViewModel.searchHistory(mSearchInfo, his -> {
            adapter.setList(his.deliveryList);
            textCount.setText(his.orderTotal + "");
            mSearchInfo.lastFlag = his.lastFlag;
            mSuperRecyclerView.refreshComplete();
            setProgressVisible(false);

        });
    }

    /****
     * 加载更多订单（History）
     */
    private void requestMore() {
        // Sends mSearchInfo with the lastFlag from the previous reply. When deliveryList is null,
        // the list, count and cursor stay as they were and only the indicators stop.
        mOrderHistoryViewModel.searchHistory(mSearchInfo, his -> {
            if (his.deliveryList != null) {
                adapter.addList(his.deliveryList);
                textCount.setText(his.orderTotal + "");
                mSearchInfo.lastFlag = his.lastFlag;
            }
            mSuperRecyclerView.hideMoreProgress();
            mSuperRecyclerView.refreshComplete();
        });

    }

    private void showPopWindow(View view) {
        DatePicker picker = new DatePicker(getContext());
        picker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        PopupWindow popupWindow = new PopupWindow(picker, getResources().getDisplayMetrics().widthPixels, Utils.dip2px(600));
        popupWindow.setWidth(getResources().getDisplayMetrics().widthPixels);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(DrawableHelper.getDrawable(getContext(), R.color.color_background));
        popupWindow.showAsDropDown(view);
    }

    /**
     * Shows each filter string in the platform's simple_spinner_dropdown_item row for both getView
     * and getDropDownView, inflating a new row on each call.
     */
    class FilterAdapter extends BaseArrayListAdapter<String> {

        public FilterAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            convertView = inflater(android.R.layout.simple_spinner_dropdown_item, parent);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText((getItem(position)));
            return convertView;

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            convertView = inflater(android.R.layout.simple_spinner_dropdown_item, parent);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText((getItem(position)));
            return convertView;
        }
    }

    /**
     * Shared filter state: the filter controls and paging callbacks write it and every request
     * reads it. Its lastFlag field is the paging cursor.
     */
    private OrderHisSearchInfo mSearchInfo;

    //收到申请优惠券事件后弹出发券提示
    public void onEventMainThread(TicketApplyEvent event) {
        // Events without a delivery code are ignored.
        if (event != null && !TextUtils.isEmpty(event.deliveryCode)) {
            showCouponTips(event.deliveryCode, event.couponName);
        }
    }

    //确认后为该订单申请发券
    private void showCouponTips(String deliveryCode, String couponName) {
        TipsDialogFragment fragment = TipsDialogFragment.newInstance(
                "是否发放" + couponName, "发券", "暂不");
        fragment.setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
            // The left button has no action of its own.
            @Override
            public void onLeftClick(View view, TipsDialogFragment.TipsContent content) {

            }

            @Override
            public void onRightClick(View view, TipsDialogFragment.TipsContent content) {
                // Progress shows while applying. On success, request() at the end of this callback
                // hides it again when its reply arrives.
                setProgressVisible(true);
                mOrderHistoryViewModel.apply(deliveryCode, (ticketApply) -> {
                    // platformName stays empty when the reply is null, so the message never
                    // contains the word null.
                    String platformName = "";
                    if (ticketApply != null) {
                        platformName = ticketApply.couponUsePlatformName;
                    }

                    mOrderHistoryViewModel.showCouponStatusDialog(false, "申请成功，优惠券在订单完成后2-5天发放，请在" + platformName + "查收");

                    if (adapter != null) {
                        // The row for this delivery code has its apply button updated before the
                        // reload replaces the list.
                        adapter.updateApplyCouponBtn(deliveryCode);
                    }
                    request();
                }, (e) -> {
                    // On failure no reload follows, so progress is hidden here before the failure
                    // message is shown.
                    setProgressVisible(false);
                    mOrderHistoryViewModel.showCouponStatusDialog(false, "申请失败,请重新申请。");
                });
            }
        });
        fragment.showDialogFragment(getChildFragmentManager());
    }
}
