package cn.i9i9.man;

/**
 * Builds event messages. The page-view constructor and setPageName update lastPageName, so the
 * next page view records this page as its predecessor.
 */
public class PageHitBuilder extends BaseHitBuilder {

    public PageHitBuilder() {
    }

    /**
     * 初始化PV创建，上一页面取最近一次记录的页面名称
     */
    public PageHitBuilder(String referPage) {
        super(referPage);
        pushMessage.event_id = PAGE_EVENT_ID;
        pushMessage.page = referPage;
        // Order matters: the old lastPageName must be read into arg1 before it is overwritten with
        // this page.
        pushMessage.arg1 = ManService.getInstance().getConstants().lastPageName;
        ManService.getInstance().getConstants().lastPageName = referPage;

    }

    /**
     * 兼容接口，默认的使用可以在{@link #PageHitBuilder(String)}
     *
     * @param referPage 页面名称
     */
    public PageHitBuilder setPageName(String referPage) {
        pushMessage.event_id = PAGE_EVENT_ID;
        pushMessage.page = referPage;
        pushMessage.arg1 = ManService.getInstance().getConstants().lastPageName;
        ManService.getInstance().getConstants().lastPageName = referPage;
        return this;
    }

    /**
     * 设置上一次的PV值
     *
     * @param prePageName 上一页面名称
     */
    public PageHitBuilder setPreviewPageName(String prePageName) {
        pushMessage.arg1 = prePageName;
        return this;
    }

    /**
     * 设置当前页面停留时间(单位:毫秒)
     *
     * @param duration 当前页面停留时间(单位:毫秒)
     */
    public PageHitBuilder setDuration(Long duration) {
        // A null duration is sent as "0".
        duration = (duration == null) ? 0 : duration;
        pushMessage.arg3 = String.valueOf(duration);
        return this;
    }

    /**
     * 登录
     *
     * @param userId       指定用户的ID
     * @param userNick     指定用户的呢称
     */
    public void login(String userId, String userNick) {
        // Login and logout share event 1007 and go through sendManNow rather than send.
        // Login sets both the long-lived and the short user fields.
        pushMessage.event_id = "1007";
        ManService.getInstance().getConstants().user_id = userId;
        ManService.getInstance().getConstants().user_nick = userNick;
        ManService.getInstance().getConstants().short_user_id = userId;
        ManService.getInstance().getConstants().short_user_nick = userNick;
        ManQueueManager.getInstance().sendManNow(build());
    }

    /**
     * 注销
     */
    public void logout() {
        pushMessage.event_id = "1007";
        // Only the short fields are cleared, so user_id and user_nick still appear on later
        // messages.
        ManService.getInstance().getConstants().short_user_id = "";
        ManService.getInstance().getConstants().short_user_nick = "";
        ManQueueManager.getInstance().sendManNow(build());
    }

    /**
     * 注册
     *
     * @param userId       指定用户的ID
     * @param userNickName 指定用户的名称
     */
    public void register(String userId, String userNickName) {
        pushMessage.event_id = "1006";
        ManService.getInstance().getConstants().user_id = userId;
        ManService.getInstance().getConstants().user_nick = userNickName;
        send();
    }

    /**
     * 着陆打开APP
     */
    public void startApp() {
        pushMessage.event_id = "1011";
        send();
    }

    /**
     * 自定义事件
     *
     * @param eventName 事件名称
     */
    public void custom(String eventName) {
        pushMessage.event_id = eventName;
        send();
    }

    /**
     * 退出事件，上传应用在前台停留的时长
     *
     * @param exitReferPage 页面名称
     * @param duration      在前台停留的时长
     */
    public void exit(String exitReferPage, Long duration) {
        pushMessage.page = exitReferPage;
        pushMessage.event_id = "1010";
        // The duration goes into arg1 here, not arg3 as in setDuration. A null duration is sent as
        // "null".
        pushMessage.arg1 = duration + "";
        send();
    }
}
