package com.biz.app.ui.home.my;

/**
 * One item of the distance response's result list, pairing a distance with a duration.
 */
public class DistanceDurationEntity {
    public DistanceDurationItemEntity distance;
    public DistanceDurationItemEntity duration;
}
