/*
 * Fetches ticket records page by page through OrderModel.ticketRecord, ten per page, and passes
 * each page to the caller's consumer. lastFlag is the page cursor that both methods share, and
 * errors go to the inherited error stream.
 */
package com.biz.app.ui.ticket

import com.biz.app.model.OrderModel
import com.biz.app.model.entity.TicjetRecordEntity
import com.biz.app.ui.order.pay.BasePayViewModel
import com.biz.base.RestErrorInfo
import com.biz.util.Lists

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class TicjetRecordViewModel(activity: Any?) : BasePayViewModel(activity) {
    val pageSize = 10
    var lastFlag = 0


    fun request(onNext: Consumer<List<TicjetRecordEntity>>) {
        // Resetting to page 0 makes this a full reload, and an ok reply then moves lastFlag to 1
        // for the next loadMore.
        lastFlag = 0
        submitRequest(OrderModel.ticketRecord(lastFlag, pageSize), Consumer {
            if (!it.isOk) {
                error.onNext(RestErrorInfo(it))
                return@Consumer
            }
            lastFlag += 1
            (it.data ?: Lists.newArrayList<TicjetRecordEntity>().apply { it.data = this }).apply { Observable.just(this).subscribe(onNext) }
        }, Consumer { error.onNext(getError(it)) })
    }

    fun loadMore(onNext: Consumer<List<TicjetRecordEntity>>) {
        submitRequest(OrderModel.ticketRecord(lastFlag, pageSize), Consumer {
            if (!it.isOk) {
                error.onNext(RestErrorInfo(it))
                return@Consumer
            }
            // lastFlag advances only on an ok reply, so a page that failed is requested again next
            // time; a null data list is replaced by an empty list before delivery.
            lastFlag += 1
            (it.data ?: Lists.newArrayList<TicjetRecordEntity>().apply { it.data = this }).apply { Observable.just(this).subscribe(onNext) }
        }, Consumer { error.onNext(getError(it)) })
    }
}
