package com.biz.app.ui.home.my;

/**
 * One measured quantity, held as display text plus a numeric value.
 */
public class DistanceDurationItemEntity {
    public String text;
    public long value;
}
