package com.baidu.navisdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import java.util.List;

/**
 * Stand-in for the Baidu navigation SDK route planner.
 */
public interface IBNRoutePlanManager {

    /** Planning started. */
    int MSG_NAVI_ROUTE_PLAN_START = 1000;
    /** Planning succeeded. */
    int MSG_NAVI_ROUTE_PLAN_SUCCESS = 1002;
    /** Planning failed. */
    int MSG_NAVI_ROUTE_PLAN_FAILED = 1003;
    /** Ready to enter guidance. */
    int MSG_NAVI_ROUTE_PLAN_TO_NAVI = 8000;

    void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler);
}
