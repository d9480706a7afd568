/*
 * Turns activity lifecycle callbacks into page-view and app-exit events. It keeps entries in the
 * shared Constants map: one keyed by the Application's hash code for the foreground session, and
 * one per tracked activity keyed by the activity's hash code. Resume creates or refreshes an
 * entry, pause updates its duration, and destroy sends a page event with that duration and removes
 * the entry. When the app is no longer shown, destroy first sends an exit event for the session
 * entry. With annotation mode on, only ManPage-annotated activities get page entries.
 */
package cn.i9i9.man;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PageLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Intent extra whose value must be a Serializable Map. Its entries are sent as page properties
     * when the activity is destroyed.
     */
    public static final String KEY_ALIPAGE_KEY = "KEY_ALIPAGE_KEY";

    /**
     * 标示应用的显示状态
     */
    private boolean isShow;

    @Override
    public void onActivityResumed(final Activity activity) {
        //只要其中一个Activity显示了就是显示的
        this.isShow = true;
        // The session entry is created once, named after the first activity that resumes, whatever
        // the annotation mode is.
        if (!ManService.getInstance().getConstants().map.containsKey(activity.getApplication().hashCode())) {
            ManService.getInstance().getConstants().map.put(activity.getApplication().hashCode(), new ManPageEntity(getPageName(activity)));
        }

        if (!isNeedSend(activity)) {
            return;
        }
        Integer key = activity.hashCode();
        ManPageEntity manPageEntity = ManService.getInstance().getConstants().map.get(key);
        if (manPageEntity == null) {
            ManService.getInstance().getConstants().map.put(key, new ManPageEntity(getPageName(activity)));
        } else {
            // An activity resuming again reuses its entry; refreshTime restarts its timing on the
            // same object.
            manPageEntity.refreshTime();
            ManService.getInstance().getConstants().map.put(key, manPageEntity);
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        //只要其中一个Activity不显示了就不是显示的
        isShow = false;
        // An activity with no entry, such as one skipped by isNeedSend, is ignored here.
        Integer key = activity.hashCode();
        ManPageEntity manPageEntity = ManService.getInstance().getConstants().map.get(key);
        if (manPageEntity == null) {
            return;
        }
        manPageEntity.refreshDuration();
        ManService.getInstance().getConstants().map.put(key, manPageEntity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        // This key is the Application's hash code, so it addresses the session entry and not this
        // activity's entry.
        int key = activity.getApplication().hashCode();
        // The exit event is sent only if the last lifecycle event was a pause, the activity is not
        // being recreated for a configuration change such as a rotation, and the session entry
        // still exists. Removing the entry sends it once per session.
        if (!isShow && !activity.isChangingConfigurations() && ManService.getInstance().getConstants().map.containsKey(key)) {
            ManPageEntity manPageEntity = ManService.getInstance().getConstants().map.get(key);
            manPageEntity.refreshDuration();
            new PageHitBuilder().exit(manPageEntity.referPage, manPageEntity.duration);
            ManService.getInstance().getConstants().map.remove(key);
        }
        // The page event for this activity is handled after the session exit check.
        Integer activityKey = activity.hashCode();
        ManPageEntity manPageEntity = ManService.getInstance().getConstants().map.get(activityKey);
        if (manPageEntity == null) {
            return;
        }
        if (!isNeedSend(activity)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        if (activity.getIntent().hasExtra(KEY_ALIPAGE_KEY)) {
            // Raw cast: the extra must hold a Map of string keys and values, or putAll fails.
            map.putAll((Map) activity.getIntent().getSerializableExtra(KEY_ALIPAGE_KEY));
        }
        // setPageName also puts the previous lastPageName into arg1 and records this page as the
        // new lastPageName.
        new PageHitBuilder()
                .setPageName(manPageEntity.referPage)
                .setDuration(manPageEntity.duration)
                .setProperties(map)
                .send();
        // Removing the entry means the page event is sent once per activity instance.
        ManService.getInstance().getConstants().map.remove(activityKey);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * 获取activity的页面名称，优先使用ManPage注解
     *
     * @param object 处理
     * @return 页面名称
     */
    private String getPageName(Object object) {
        // The annotation's name is used first. If it is empty and nameRes is positive, that string
        // resource is used. Otherwise the simple class name is kept, e.g. "MainActivity".
        String pageName = object.getClass().getSimpleName();
        if (object.getClass().isAnnotationPresent(ManPage.class)) {
            ManPage manPage = object.getClass().getAnnotation(ManPage.class);
            if (!TextUtils.isEmpty(manPage.name())) {
                pageName = manPage.name();
            } else {
                if (manPage.nameRes() > 0) {
                    pageName = ManService.getInstance().getContext().getString(manPage.nameRes());
                }
            }
        }
        return pageName;
    }

    private boolean isNeedSend(Object object) {
        // With annotation mode off, every activity is tracked.
        if (!ManService.getInstance().isAnnotationPresent()) {
            return true;
        }
        return ManService.getInstance().isAnnotationPresent() && object.getClass().isAnnotationPresent(ManPage.class);
    }
}
