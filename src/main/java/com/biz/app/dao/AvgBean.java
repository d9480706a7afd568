/*
 * Holds the single nullable Long id of an AVG_BEAN row, read and written by AvgBeanDao.
 */
package com.biz.app.dao;

/**
 * Entity mapped to table "AVG_BEAN".
 */
public class AvgBean {

    private Long id;

    public AvgBean() {
    }

    public AvgBean(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
