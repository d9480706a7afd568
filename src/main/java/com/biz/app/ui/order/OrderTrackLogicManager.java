/*
 * Plans a delivery sequence for the courier's orders and prepares map and tracking data for them.
 * deliveryOrderRoutePlan builds a greedy nearest-next route. Starting at the user's stored
 * position, getDataCalculateDistance asks batchCalculateDistance for the closest remaining order,
 * with priority 1 ahead of 2 via shortestLine, records it under its pick index, and restarts from
 * that order's address until none are left. Distances come from the view model's requestDistance,
 * with straight-line distances used when the request fails, so init must supply the view model
 * first. Other methods turn orders into delivery or trace-report records, read cached order ids,
 * and build a curved, arrowed line between two points.
 */
package com.biz.app.ui.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.content.ContextCompat;

import com.baidu.mapapi.map.ArcOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.trace.model.OnCustomAttributeListener;
import com.biz.app.R;
import com.biz.app.map.EyesUtils;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.DeliverieEntity;
import com.biz.app.model.entity.DistanceEntity;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.model.entity.ReportTrackEntity;
import com.biz.app.ui.home.main.StringCompress;
import com.biz.app.ui.home.my.DistanceDurationEntity;
import com.biz.app.ui.home.my.MyOrderViewModel;
import com.biz.application.BaseApplication;
import com.biz.util.GsonUtil;
import com.biz.util.Lists;
import com.biz.util.Maps;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton, so the view model set by init is shared by every caller and is replaced
 * by each later init.
 */
public class OrderTrackLogicManager {

    /**
     * Holder idiom: the instance is created on the first call, and class initialization guarantees
     * a single instance across threads.
     */
    public static final OrderTrackLogicManager getInstance() {
        return OrderTrackLogicManagerHolder.holder;
    }

    private static class OrderTrackLogicManagerHolder {
        private static final OrderTrackLogicManager holder = new OrderTrackLogicManager();
    }

    /**
     * Null until init. While it is null, batchCalculateDistance returns without calling back, so a
     * route plan never completes.
     */
    private MyOrderViewModel mViewModel;

    public void init(MyOrderViewModel mViewModel) {
        this.mViewModel = mViewModel;
    }

    /**
     * 规划配送线路
     */
    public void deliveryOrderRoutePlan(Consumer<List<OrderDetailInfo>> newDataAction, final List<OrderDetailInfo> data) {
        // Only priority 1 and 2 orders are routed. Orders with any other priority keep their
        // original slot and get no distanceEntity.
        final List<OrderDetailInfo> nowList = new ArrayList<>();
        final List<OrderDetailInfo> normalList = new ArrayList<>();
        for (OrderDetailInfo entity : data) {
            if (entity.deliveryPriority == 1) {
                nowList.add(entity);
            } else if (entity.deliveryPriority == 2) {
                normalList.add(entity);
            }
        }
        LatLng stLatLng = new LatLng(UserModel.getInstance().getUserLat(), UserModel.getInstance().getUserLon());
        HashMap<String, DistanceEntity> resultMap = Maps.newHashMap();
        List<OrderDetailInfo> dataCopy = new ArrayList<>(data.size());
        List<OrderDetailInfo> dataResult = new ArrayList<>(data.size());
        // dataCopy is the work queue that getDataCalculateDistance empties. Immediate orders go
        // first, so a list derived from it starts with a priority 1 entry whenever one exists, and
        // shortestLine uses its first entry as the starting candidate.
        dataCopy.addAll(nowList);
        dataCopy.addAll(normalList);
        // dataResult starts in the original order. Each routed order is then written to the slot
        // matching its pick order: the k-th nearest stop lands in the k-th of the routed orders'
        // slots, so the other orders keep theirs.
        dataResult.addAll(data);
        // Holds the indexes of routed orders in data, in ascending order. Example: priorities [1,
        // 3, 2] give slots [0, 2]. If the order at index 2 is picked first, it goes to slot 0 and
        // the other routed order goes to slot 2.
        List<Integer> routedSlots = new ArrayList<>(dataCopy.size());
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).deliveryPriority == 1 || data.get(i).deliveryPriority == 2) {
                routedSlots.add(i);
            }
        }
        // Publishes only once the queue is empty and at least one order was picked. An input with
        // no routed orders never emits, because getDataCalculateDistance does nothing for an empty
        // list.
        getDataCalculateDistance(finished -> {
            if ((dataCopy.size() == 0) && !resultMap.isEmpty()) {
                //完成计算
                OrderDetailInfo entity;
                // HashMap iteration order does not matter here, since each entry is placed by its
                // key and not by visit order.
                for (Map.Entry<String, DistanceEntity> stringEntityEntry : resultMap.entrySet()) {
                    if (stringEntityEntry.getValue() != null) {
                        // Looks up by order code, so duplicate codes in data all resolve to the
                        // first matching order.
                        entity = getSortOrderEntity(data, stringEntityEntry.getValue().enOrderCode);
                        entity.distanceEntity = stringEntityEntry.getValue();
                        // Keys are the pick order as decimal strings ("0", "1", ...), so parsing
                        // gives the index of the target slot.
                        dataResult.set(routedSlots.get(Integer.parseInt(stringEntityEntry.getKey())), entity);
                    }
                }
                // Hands the reordered list to newDataAction on the calling thread.
                Observable.just(dataResult).subscribe(newDataAction);
            }
        }, dataCopy, resultMap, stLatLng);
    }


    /**
     * 获取最终的数据
     * 先按发货优先级分组
     * 再按计算距离排序
     */
    public void getDataCalculateDistance(Consumer<Boolean> success, List<OrderDetailInfo> dataList, HashMap<String, DistanceEntity> distanceEntityHashMap, LatLng stLatLng) {
        // Each step picks the nearest remaining order from stLatLng and stores it under the map's
        // size before insertion, so keys run 0, 1, 2… in pick order. It then removes that order
        // from the queue and recurses from its address.
        if (dataList.size() > 0) {
            batchCalculateDistance(data -> {
                distanceEntityHashMap.put(String.valueOf(distanceEntityHashMap.size()), data);
                removeListAssignOrder(dataList, data.enOrderCode);
                // The nested call starts before the emptiness check. The level that removed the
                // last order therefore sees an empty list afterwards and reports success, while
                // the nested call itself does nothing.
                getDataCalculateDistance(success, dataList, distanceEntityHashMap, data.enLatLng);
                if (dataList.size() == 0) {
                    Observable.just(true).subscribe(success);
                }
            }, dataList, stLatLng);
        }
    }

    /**
     * 移除指定订单
     */
    public void removeListAssignOrder(List<OrderDetailInfo> dataList, String orderCode) {
        // Removes only the first order whose code matches. orderCode must be non-null or equals
        // throws.
        for (int i = 0; i < dataList.size(); i++) {
            if (orderCode.equals(dataList.get(i).orderCode)) {
                dataList.remove(i);
                break;
            }
        }
    }

    /**
     * Linear search by order code. Returns null when data is null or empty, or when no order
     * matches.
     */
    public OrderDetailInfo getSortOrderEntity(List<OrderDetailInfo> data, String orderNo) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).orderCode.equals(orderNo)) {
                    return data.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 优先级相同获取和当前距离最短的
     */
    public DistanceEntity shortestLine(List<DistanceEntity> dataList) {
        // A null or empty list gets this fresh entity with default fields.
        DistanceEntity distanceEntity = new DistanceEntity();
        if (dataList != null && dataList.size() != 0) {
            if (dataList.size() == 1) {
                return dataList.get(0);
            }
            // The first entry seeds the minimum. Comparisons are strict, so on equal distances the
            // earlier entry wins.
            double ds = dataList.get(0).distance;
            distanceEntity = dataList.get(0);
            List<DistanceEntity> nowList = Lists.newArrayList();
            List<DistanceEntity> normalList = Lists.newArrayList();
            for (DistanceEntity entity : dataList) {
                if (entity.enDeliveryPriority == 1) {
                    nowList.add(entity);
                } else if (entity.enDeliveryPriority == 2) {
                    normalList.add(entity);
                }
            }
            // Priority 1 entries are searched whenever any exist, and priority 2 only otherwise.
            // Example: [500 p1, 300 p1, 200 p2] picks the 300 entry even though the priority 2 one
            // is closer.
            if (nowList.size() > 0) {
                for (int i = 0; i < nowList.size(); i++) {
                    if (ds > nowList.get(i).distance) {
                        ds = nowList.get(i).distance;
                        distanceEntity = nowList.get(i);
                    }
                }
            } else if (normalList.size() > 0) {
                for (int i = 0; i < normalList.size(); i++) {
                    if (ds > normalList.get(i).distance) {
                        ds = normalList.get(i).distance;
                        distanceEntity = normalList.get(i);
                    }
                }
            }
            return distanceEntity;
        } else {
            return distanceEntity;
        }
    }

    /**
     * 计算起点到所有点的距离
     */
    public List<DistanceEntity> distanceLineList(List<OrderDetailInfo> data, LatLng stLatLng) {
        // Straight-line fallback used when the distance request fails. duration is left unset, so
        // these entries carry no travel time.
        List<DistanceEntity> distanceEntityList = new ArrayList<>();
        if (data == null) return distanceEntityList;
        for (int i = 0; i < data.size(); i++) {
            LatLng poiInfo = new LatLng(data.get(i).getReceiverAddrLat(), data.get(i).getReceiverAddrLng());
            final double distance = DistanceUtil.getDistance(stLatLng, poiInfo);
            final DistanceEntity distanceEntity = new DistanceEntity();
            distanceEntity.distance = distance;
            distanceEntity.stLatLng = stLatLng;
            distanceEntity.enLatLng = poiInfo;
            distanceEntity.enOrderCode = data.get(i).orderCode;
            distanceEntity.enDeliveryPriority = data.get(i).deliveryPriority;
            distanceEntityList.add(distanceEntity);
        }
        return distanceEntityList;
    }

    /**
     * 批量计算 发货开始起点到配送终点距离
     * 并获取距离最短排序
     */
    public void batchCalculateDistance(Consumer<DistanceEntity> success, List<OrderDetailInfo> dataList, LatLng stLatLng) {
        // Without a view model neither callback runs, so callers waiting on success never proceed.
        if (mViewModel == null) return;
        // The request covers every order still in dataList. In both the success and error paths,
        // only the single nearest entry is passed on.
        mViewModel.requestDistance(data -> {
            Observable.just(shortestLine(batchDistanceEntityList(dataList, data))).subscribe(success);
        }, error -> {
            Observable.just(shortestLine(distanceLineList(dataList, stLatLng))).subscribe(success);
        }, stLatLng, dataList);
    }

    /**
     * 数据结构转换
     */
    public List<DistanceEntity> batchDistanceEntityList(List<OrderDetailInfo> orderlist, List<DistanceDurationEntity> list) {
        List<DistanceEntity> distanceEntityList = new ArrayList<>();
        if (list == null || list.size() == 0) return distanceEntityList;
        // Results are paired with orders by index, so the i-th result must belong to the i-th
        // order of orderlist. stLatLng is not set on these entries.
        for (int i = 0; i < list.size(); i++) {
            DistanceDurationEntity data = list.get(i);
            OrderDetailInfo orderDetailInfo = orderlist.get(i);
            final DistanceEntity distanceEntity = new DistanceEntity();
            distanceEntity.distance = data.distance.value;
            distanceEntity.duration = data.duration.value;
            distanceEntity.enOrderCode = orderDetailInfo.orderCode;
            distanceEntity.enDeliveryPriority = orderDetailInfo.deliveryPriority;
            distanceEntity.enLatLng = new LatLng(orderDetailInfo.getReceiverAddrLat(), orderDetailInfo.getReceiverAddrLng());
            distanceEntityList.add(distanceEntity);
        }
        return distanceEntityList;
    }

    /**
     * 上报百度鹰眼
     */
    public void reportBaiduTrackEyes(List<OrderDetailInfo> dataList) {
        // A null list still reports, as an empty JSON array, rather than skipping the report.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        List<ReportTrackEntity> reportList = new ArrayList<>();
        for (OrderDetailInfo data : dataList) {
            ReportTrackEntity track = new ReportTrackEntity();
            track.la = data.getReceiverAddrLat();
            track.lo = data.getReceiverAddrLng();
            track.no = data.orderCode;
            track.ds = data.distance;
            track.at = data.scheduledArrivalTime;
            reportList.add(track);
        }
        // The JSON is built once here, so the listener returns the same compressed snapshot each
        // time the trace SDK asks for attributes. The deletion callback returns null.
        final String reportJson = GsonUtil.toJson(reportList);
        EyesUtils.getInstance(BaseApplication.getAppContext()).setClientCustomAttribute(new OnCustomAttributeListener() {
            @Override
            public Map<String, String> onTrackAttributeCallback() {
                // 指定需要创建、更新的自定义属性
                Map<String, String> map = new HashMap<>();
                map.put("reportTrack", StringCompress.getInstance().compressStr(true, reportJson));
                return map;
            }

            @Override
            public Map<String, String> onTrackAttributeCallback(long currentTime) {
                // 指定需要删除的自定义属性
                return null;
            }
        });
    }

    /**
     * The planned travel duration becomes scheduledArrivalTime. Orders without a planned
     * distanceEntity keep the entity's defaults for both time and distance.
     */
    public List<DeliverieEntity> getDeliveries(List<OrderDetailInfo> data) {
        List<DeliverieEntity> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        for (int i = 0; i < data.size(); i++) {
            OrderDetailInfo entity = data.get(i);
            DeliverieEntity deliverie = new DeliverieEntity();
            deliverie.deliveryCode = entity.deliveryCode;
            if (entity.distanceEntity != null) {
                deliverie.scheduledArrivalTime = entity.distanceEntity.duration;
                deliverie.distance = entity.distanceEntity.distance;
            }
            list.add(deliverie);
        }
        return list;
    }

    /**
     * Reads the order list cached in UserModel rather than any list passed to this class. A null
     * cache yields an empty list.
     */
    public List<String> getOrderIds() {
        List<OrderDetailInfo> data = UserModel.getInstance().getMyOrderList();
        List<String> list = new ArrayList<>();
        if (data == null) return list;
        for (int i = 0; i < data.size(); i++) {
            list.add(data.get(i).orderCode);
        }
        return list;
    }

    /**
     * Identical points return an empty list, which also keeps x below from being 0 when it is used
     * as a divisor.
     */
    public List<OverlayOptions> lineOverlay(Context context, LatLng stLatLng, LatLng poiInfo) {
        List<OverlayOptions> list = Lists.newArrayList();
        if (stLatLng.latitude == poiInfo.latitude && stLatLng.longitude == poiInfo.longitude) {
            return list;
        }
        // 算两点中点
        LatLng midPoint = new LatLng((stLatLng.latitude + poiInfo.latitude) / 2, (stLatLng.longitude + poiInfo.longitude) / 2);
        // x is half the chord length in degree units. y = tan(18°)·x is how far the control point
        // sits off the chord, so the arc leaves each end at about 18° to the straight line.
        double x = Math.sqrt((poiInfo.latitude - stLatLng.latitude) * (poiInfo.latitude - stLatLng.latitude) +
                (poiInfo.longitude - stLatLng.longitude) * (poiInfo.longitude - stLatLng.longitude)) / 2;
        double y = Math.tan(Math.PI * 18 / 180.0) * x;

        // 弧线控制点：中点沿垂直方向偏移
        double endx = -(midPoint.latitude - stLatLng.latitude) / x * y;
        double endy = (midPoint.longitude - stLatLng.longitude) / x * y;
        LatLng p = new LatLng((float) (midPoint.latitude + endy), (float) (midPoint.longitude + endx));
        // The arc is defined by three points, start, p and end, so p lies on the drawn curve.
        list.add((new ArcOptions()).color(ContextCompat.getColor(context, R.color.blue_3AC4FF)).width(10).points(stLatLng, p, poiInfo));
        // 方向箭头按起点到终点的角度旋转
        double angle = Math.atan2(poiInfo.longitude - stLatLng.longitude, poiInfo.latitude - stLatLng.latitude) * 180 / Math.PI;
        // The arrow sits at p on the arc. Its rotation is atan2(dLng, dLat) in degrees, measured
        // from the latitude axis toward longitude, so an end due east of the start (dLat 0, dLng >
        // 0) gives 90°.
        list.add((new MarkerOptions())
                .position(p)
                .icon(BitmapDescriptorFactory.fromBitmap(rotateBitmap(R.mipmap.icon_road_direction, (float) angle)))
                .anchor(0.5f, 0.5f).zIndex(10));
        return list;
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmap(int resource, float degrees) {
        // A null resource bitmap is returned as is. Otherwise a new filtered bitmap is created,
        // sized to the rotated bounds.
        Bitmap bitmap = BitmapDescriptorFactory.fromResource(resource).getBitmap();
        if (bitmap != null) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }
}
