/*
 * Collects the fields of one hit in a PushMessage, turns them into JSON and queues that JSON for
 * upload. Subclasses fill pushMessage. setProperties adds custom dimensions, build serializes
 * through GsonUtil, and send hands the JSON to ManQueueManager.
 */
package cn.i9i9.man;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for {@link EventHitBuilder} and {@link PageHitBuilder}.
 */
public abstract class BaseHitBuilder {

    /**
     * EventHitBuilder writes this into pushMessage.event_id from its argument constructors,
     * setEventName and setEventPageName.
     */
    protected final static String EVENT_LABEL_ID = "19999"; // 事件ID
    protected final static String PAGE_EVENT_ID = "2001";

    protected final PushMessage pushMessage = new PushMessage();

    /**
     * Constructs a BaseHitBuilder.
     */
    public BaseHitBuilder() { }

    public BaseHitBuilder(String pageName) {
        this();
        pushMessage.page = pageName;
    }

    /**
     * 设置自定义维度
     * @param dims
     * @return
     */
    public BaseHitBuilder setProperties(Map<String, String> dims) {
        if (dims == null) {
            dims = new HashMap<>();
        }

        // The caller's map is changed here: aid and tdid from the shared Constants overwrite any
        // keys of the same name.
        dims.put("aid", ManService.getInstance().getConstants().aid);
        dims.put("tdid", ManService.getInstance().getConstants().tdid);

        List<String> pairs = new ArrayList<>();
        for (HashMap.Entry<String, String> entry : dims.entrySet()) {
            // Entries with a null key or value are dropped. For example, {k=v} with a null tdid
            // gives the pairs k=v and aid=<aid> only.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            pairs.add(entry.getKey() + "=" + entry.getValue());
        }

        pushMessage.args = GsonUtil.join(pairs, ",");
        return this;
    }

    /**
     * Serializes the hit to JSON.
     *
     * @return the JSON form of the hit.
     */
    public String build() {
        return GsonUtil.toJson(pushMessage);
    }

    /**
     * 加入上报队列
     */
    public void send() {
        // Nothing is uploaded here; the JSON only joins ManQueueManager's queue, which stores it
        // off the calling thread.
        ManQueueManager.getInstance().addManTask(build());
    }
}
