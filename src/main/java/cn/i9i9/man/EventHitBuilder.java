package cn.i9i9.man;

import android.text.TextUtils;

/**
 * Builder for event hits.
 */
public class EventHitBuilder extends BaseHitBuilder {

    /** Constructs a EventHitBuilder. */
    public EventHitBuilder() {
        super();
    }

    /**
     * Constructs a builder for an event hit.
     *
     * @param eventArgs the event args associated with this event hit.
     */
    public EventHitBuilder(String eventArgs) {
        this();
        // Every event constructor and setter except setPageName and setDuration forces event_id to
        // EVENT_LABEL_ID.
        pushMessage.event_id = EVENT_LABEL_ID;
        pushMessage.arg1 = eventArgs;
    }

    /**
     * 以注解的方式设置PageName,如果注解对象不能获取，则不设置
     *
     * @param pageSource 包含注解ManPage的类,Activity,Fragment等
     * @return this EventHit
     */
    public EventHitBuilder setPageNameBySource(Object pageSource) {
        // pageSource must not be null. A non-empty name wins over nameRes, nameRes is used only
        // when positive, and without the annotation the page is left unchanged.
        if (pageSource.getClass().isAnnotationPresent(ManPage.class)) {
            ManPage page = pageSource.getClass().getAnnotation(ManPage.class);
            if (!TextUtils.isEmpty(page.name()))
                setEventPageName(page.name());
            else if (page.nameRes() > 0)
                setEventPageName(ManService.getInstance().getContext().getString(page.nameRes()));
        }
        return this;
    }

    /**
     * The duration is stored in arg3 as decimal text; null becomes "0".
     */
    public EventHitBuilder setDuration(Long duration) {
        if (duration == null) {
            duration = 0L;
        }

        pushMessage.arg3 = String.valueOf(duration);
        return this;
    }

    /**
     * Constructs a EventHitBuilder.
     *
     * @param pageName the page path associated with this event hit.
     * @param eventName event name
     */
    public EventHitBuilder(String pageName, String eventName) {
        super(pageName);

        pushMessage.event_id = EVENT_LABEL_ID;
        pushMessage.page = pageName;
        pushMessage.arg1 = eventName;
    }

    public EventHitBuilder setEventName(String eventName) {
        pushMessage.event_id = EVENT_LABEL_ID;
        pushMessage.arg1 = eventName;
        return this;
    }

    public EventHitBuilder setPageName(String pageName) {
        pushMessage.page = pageName;
        return this;
    }

    public EventHitBuilder setEventPageName(String pageName) {
        pushMessage.event_id = EVENT_LABEL_ID;
        pushMessage.page = pageName;
        return this;
    }
}
