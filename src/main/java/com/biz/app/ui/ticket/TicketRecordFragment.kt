/*
 * Shows the ticket record list with pull-to-refresh and load-more, driven by
 * TicjetRecordViewModel. A refresh replaces the adapter's list, load-more appends to it, and a
 * TicketApplyEvent submits an application and then refreshes. The view model is built in onAttach,
 * before onViewCreated reads its pageSize and starts the first refresh.
 */
package com.biz.app.ui.ticket

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.View

import com.biz.app.R
import com.biz.app.base.BaseListFragment
import com.biz.app.event.TicketApplyEvent
import com.biz.app.ui.ticket.adapter.TcketRecordAdapter
import com.biz.util.ToastUtils
import com.biz.widget.recyclerview.OnMoreListener

import io.reactivex.functions.Consumer

class TicketRecordFragment : BaseListFragment(), SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    var viewModel: TicjetRecordViewModel? = null
    val adapter = TcketRecordAdapter()
    override fun onRefresh() {
        request()
    }

    override fun onMoreAsked(overallItemsCount: Int, itemsBeforeMore: Int, maxLastVisiblePosition: Int) {
        loadMore()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        viewModel = TicjetRecordViewModel(baseActivity)
        initViewModel(viewModel)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setBackgroundResource(R.color.color_background)
        super.onViewCreated(view, savedInstanceState)
        mToolbar!!.setTitle(R.string.title_ticket_record)
        mSuperRecyclerView.adapter = adapter
        mSuperRecyclerView.setRefreshListener(this)
        mSuperRecyclerView.setupMoreListener(this, viewModel?.pageSize!!)
        setProgressVisible(true)
        onRefresh()
    }

    fun request() {
        viewModel?.request(Consumer {
            adapter.setList(it)
            setProgressVisible(false)
            mSuperRecyclerView.setLoadCountHideMore(it)
        })
    }

    fun loadMore() {
        viewModel?.loadMore(Consumer {
            if (it.size == 0) {
                ToastUtils.showShort(activity, "没有更多发券记录了~")
            }
            // An empty page still goes to addList, after the toast tells the user there are no
            // more records.
            adapter.addList(it)
            mSuperRecyclerView.setLoadCountHideMore(it)
            setProgressVisible(false)
        })
    }

    fun onEventMainThread(event: TicketApplyEvent?) {
        // Events with no delivery code are dropped before any progress indicator is shown.
        if (event == null || TextUtils.isEmpty(event.deliveryCode)) {
            return
        }
        setProgressVisible(true)
        // The view model's apply call takes the delivery code plus success and failure callbacks;
        // success reloads from page 0 through onRefresh, while failure shows the dialog with an
        // empty message and leaves the list as it is.
        viewModel?.apply(event.deliveryCode, Consumer {
            viewModel?.showCouponStatusDialog(false, "申请成功，优惠券在订单完成后2-5天发放.")
            setProgressVisible(false)
            //申请后刷新列表
            onRefresh()
        }, Consumer {
            viewModel?.showCouponStatusDialog(false, "")
            setProgressVisible(false)
        })

    }
}
