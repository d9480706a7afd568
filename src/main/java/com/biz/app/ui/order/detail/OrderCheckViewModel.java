/*
 * Holds the form state for signing off one order. The constructor reads the order from the
 * activity intent and seeds the inherited finishOrderInfo with its delivery code, the full-sign
 * type, its items and its amount. Rows on the screen update the form through the Consumer setters.
 * Payment getters and setters read and write the OrderDetailInfo and do nothing when it is absent.
 * hasValuable and checkPartCheckSignQuantity check the form before it is submitted.
 */
package com.biz.app.ui.order.detail;

import com.biz.app.model.InitModel;
import com.biz.app.model.OrderModel;
import com.biz.app.model.entity.DataValueInfo;
import com.biz.app.model.entity.FinishOrderInfo;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.model.entity.ProductInfo;
import com.biz.app.ui.order.pay.BasePayViewModel;
import com.biz.http.ResponseJson;
import com.biz.util.Lists;

import io.reactivex.functions.Consumer;

import java.util.List;

public class OrderCheckViewModel extends BasePayViewModel {

    /**
     * When true, hasValuable passes without checking items; authIdentity sets it after an ok
     * response.
     */
    public void setHasValid(boolean hasValid) {
        this.hasValid = hasValid;
    }

    private boolean hasValid;
    private final OrderDetailInfo orderDetailInfo;

    public OrderCheckViewModel(Object owner) {
        super(owner);
        finishOrderInfo = new FinishOrderInfo();

        // The owner must give access to an activity whose intent may carry "KEY_INFO". Without
        // that extra, finishOrderInfo keeps its default fields and orderDetailInfo stays null.
        orderDetailInfo = getActivity().getIntent().getParcelableExtra("KEY_INFO");
        if(orderDetailInfo != null){
            finishOrderInfo.deliveryCode = orderDetailInfo.deliveryCode;
            finishOrderInfo.signType = FinishOrderInfo.SIGN_TYPE_ALL;
            // signItem refers to the same list object as orderItems, so changing an item's
            // signQuantity changes it in both places.
            finishOrderInfo.signItem = orderDetailInfo.orderItems;
            if (finishOrderInfo.signItem == null) {
                finishOrderInfo.signItem = Lists.newArrayList();
            }
            finishOrderInfo.orderAmount = orderDetailInfo.getOrderAmount();
        }
    }

    /**
     * The request sends finishOrderInfo.idCard, so the ID number must be stored in the form before
     * this is called.
     */
    public void authIdentity(Consumer<ResponseJson<Object>> consumer) {
        // orderDetailInfo must not be null here. Only an ok response sets hasValid; every
        // response reaches the consumer, which shows the refusal in the dialog.
        submitRequestThrowError(OrderModel.authIdentity(orderDetailInfo.deliveryCode, finishOrderInfo.idCard), res -> {
            if (res.isOk()) {
                hasValid = true;
            }
            consumer.accept(res);
        });
    }

    public OrderDetailInfo getOrderDetailInfo(){
        return orderDetailInfo;
    }

    /**
     * Returns an empty string instead of null when there is no order.
     */
    public String getDeliveryCode(){
        return getOrderDetailInfo() != null ? getOrderDetailInfo().deliveryCode : "";
    }

    /**
     * Each of these returns a Consumer that writes one field of the form, for example to hand to
     * CheckTagViewHolder.
     */
    public Consumer<Integer> setSignType(){
        return integer -> finishOrderInfo.signType = integer;
    }

    public Consumer<Integer> setPayType(){
        return integer -> finishOrderInfo.payType = integer;
    }

    public Consumer<String> setRemark(){
        return s -> finishOrderInfo.remark = s;
    }

    public Consumer<Long> setDelayTime(){
        return l -> finishOrderInfo.delayTime = l;
    }

    /**
     * Only the reason's id is stored; the DataValueInfo passed in must not be null.
     */
    public Consumer<DataValueInfo> setReason() {
        return dataValueInfo -> finishOrderInfo.abnormalSignReason = dataValueInfo.getId();
    }

    public List<DataValueInfo> getRejectReason() {
        return InitModel.getInstance().getRejectReason();
    }

    public List<DataValueInfo> getOverdueReason() {
        return InitModel.getInstance().getOverdueReason();
    }
    //获取订单支付状态
    public int getPayStatus(){
        return getOrderDetailInfo() != null ? getOrderDetailInfo().payStatus : 0;
    }

    public List<DataValueInfo> getDelayedReason() {
        return InitModel.getInstance().getDelayedReason();
    }

    public List<DataValueInfo> getSectionReason() {
        return InitModel.getInstance().getSectionReason();
    }

    /**
     * When signItem is null, a new empty list is returned but not stored, so additions to it are
     * lost.
     */
    public List<ProductInfo> getSignItem(){
        return finishOrderInfo.signItem == null ? Lists.newArrayList() : finishOrderInfo.signItem;
    }

    /**
     * Returns the amount copied from the order in the constructor, or 0 when there is no form.
     */
    public long getOrderAmount() {
        if (finishOrderInfo == null)
            return 0;
        return finishOrderInfo != null ? finishOrderInfo.orderAmount : 0;
    }
    //获取订单实缴
    public long getPaidAmount(){
        if(getOrderDetailInfo() == null)
            return 0;
        return getOrderDetailInfo() != null ? getOrderDetailInfo().paidAmount : 0;
    }
    //设置订单实缴
    public void setPaidAmount(long data){
        if(getOrderDetailInfo() != null){
            getOrderDetailInfo().paidAmount = data;
        }
    }
    //获取剩余应付
    public Long getUnpaidAmount() {
        if(getOrderDetailInfo() == null)
            return 0L;
        if(getPayStatus() == OrderDetailInfo.PAY_STATUS_PAID)
            return 0L;
        return getOrderDetailInfo().unpaidAmount == null ? null : getOrderDetailInfo().unpaidAmount;
    }

    public void setUnpaidAmount(Long amount) {
        if(getOrderDetailInfo() != null)
            getOrderDetailInfo().unpaidAmount = amount;
    }

    public void setPayStatus(int payStatus){
        if(getOrderDetailInfo() != null)
            getOrderDetailInfo().payStatus = payStatus;
    }
    //是否逾期
    public boolean isOverdue(){
        if(getOrderDetailInfo() != null)
            return getOrderDetailInfo().overdue;
        return false;
    }

    public void setOverdue(boolean overdue){
        if(getOrderDetailInfo() != null)
            getOrderDetailInfo().overdue = overdue;
    }

    public Integer getSignType() {
        return finishOrderInfo.signType;
    }

    public FinishOrderInfo getFinishOrderInfo() {
        return finishOrderInfo;
    }

    /**
     * Passes when identity was verified, or when some item has valuable set and a signQuantity
     * above 0. For example, items (valuable, 0) and (valuable, 2) pass on the second item. A null
     * or empty item list fails.
     */
    public boolean hasValuable() {
        if (hasValid)
            return true;

        if (finishOrderInfo == null || finishOrderInfo.signItem == null)
            return false;
        for (ProductInfo p : finishOrderInfo.signItem) {
            if (p.hasValuable() && p.signQuantity > 0)
                return p.hasValuable();
        }
        return false;
    }

    /**
     * 部分签收的实际签收总量不能为0，也不能等于订单总量
     */
    public boolean checkPartCheckSignQuantity() {
        // Sums both quantities over all items. For example, with quantities 3 and 2 the total is
        // 5: a signed total of 0 or 5 fails and 4 passes. An empty list fails because 0 equals 0.
        int signQuantity = 0, quantity = 0;
        for (ProductInfo p : getSignItem()) {
            signQuantity += p.signQuantity;
            quantity += p.quantity;
        }
        return !(signQuantity == 0 || quantity == signQuantity);
    }
}
