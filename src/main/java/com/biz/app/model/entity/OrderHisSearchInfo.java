/*
 * Holds the filters for one page of an order history query and turns them into a JSON request body
 * through toJson. Callers set the public fields and then call toJson for each request. pageSize is
 * static, so a change to it applies to every instance.
 */
package com.biz.app.model.entity;

import android.text.TextUtils;

import com.biz.util.GsonUtil;
import com.biz.util.Maps;

import java.util.Map;

/**
 * 历史记录搜索params
 */
public class OrderHisSearchInfo {

    public static final int TYPE_ALL = 1;
    public static final int TYPE_IMMEDIATELY = 2;//即时
    public static final int TYPE_ORDINARY = 3;//普通

    public String lastFlag;//最后一条标识
    /**
     * Static and not final, so assigning to it changes the page size that every instance sends.
     */
    public static int pageSize =  20;//每页查询数量
    public String deliveryCode;//发单编号

    /**
     * 配送单类型
     * 1    全部
     * 2    即时
     * 3    普通
     */
    public int deliveryType = TYPE_ALL;

    public long startDate;//开始日期
    public long endDate;//截止日期

    /**
     * 转json
     */
    public String toJson() {
        // Optional values are left out of the map rather than sent empty. A null or empty lastFlag
        // or deliveryCode is skipped, and so is a zero startDate or endDate. pageSize and
        // deliveryType are always put. For example, with only deliveryType set to
        // TYPE_IMMEDIATELY, the map holds pageSize 20 and deliveryType 2.
        Map<String, Object> params = Maps.newHashMap();
        if (!TextUtils.isEmpty(lastFlag)) {
            params.put("lastFlag", lastFlag);
        }
        params.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(deliveryCode)) {
            params.put("deliveryCode", deliveryCode);
        }
        params.put("deliveryType", deliveryType);
        if(startDate != 0){
            params.put("startDate", startDate);
        }
        if(endDate != 0){
            params.put("endDate", endDate);
        }
        return GsonUtil.toJson(params);
    }
}
