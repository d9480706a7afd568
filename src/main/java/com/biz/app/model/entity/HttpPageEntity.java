/*
 * Generic paged server response: paging numbers, a last-page flag and the deliveryVos items.
 */
package com.biz.app.model.entity;

import java.util.List;

public class HttpPageEntity<T> {

    public int pageSize;

    public int pageNo;

    public int pageTotal;

    public String lastFlag;

    public List<T> deliveryVos;
}
