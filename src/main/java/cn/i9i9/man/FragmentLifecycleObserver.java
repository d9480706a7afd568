/*
 * Times how long each lifecycle owner stays resumed and reports one page hit when that owner is
 * destroyed. The state lives in the shared Constants.map, keyed by the owner's hashCode. ON_RESUME
 * adds an entry or restarts its clock, and ON_PAUSE adds the elapsed time. ON_DESTROY sends a
 * PageHitBuilder hit with the page name, total duration and properties, then removes the entry.
 * isNeedSend decides which owners count, and getPageName names them.
 */
package cn.i9i9.man;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录页面停留时长，销毁时上报页面事件
 */
public class FragmentLifecycleObserver implements GenericLifecycleObserver {

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (source != null && isNeedSend(source)) {
            // The hash code identifies the owner across events, so two owners with equal hash
            // codes share one entry.
            Integer hashCode = source.hashCode();
            ManPageEntity pageEntity = ManService.getInstance().getConstants().map.get(hashCode);
            if (event == Lifecycle.Event.ON_RESUME) {
                if (pageEntity == null) {
                    ManService.getInstance().getConstants().map.put(
                            hashCode,
                            new ManPageEntity(getPageName(source)));
                } else {
                    // Returning to a page keeps its accumulated duration and only restarts the
                    // clock.
                    pageEntity.refreshTime();
                    ManService.getInstance().getConstants().map.put(hashCode, pageEntity);
                }

            } else if (event == Lifecycle.Event.ON_PAUSE) {
                if (pageEntity != null) {
                    pageEntity.refreshDuration();
                    ManService.getInstance().getConstants().map.put(hashCode, pageEntity);
                }
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                if (pageEntity != null && isNeedSend(source)) {
                    Map<String, String> map = new HashMap<>();
                    if (source instanceof Fragment) {
                        Fragment fragment = (Fragment) source;
                        // Fragments can supply extra properties as a serialized map under
                        // KEY_ALIPAGE_KEY in their arguments; setProperties adds aid and tdid to
                        // it.
                        if (fragment.getArguments() != null && fragment.getArguments().containsKey("KEY_ALIPAGE_KEY")) {
                            map.putAll((Map<String, String>) fragment.getArguments().getSerializable("KEY_ALIPAGE_KEY"));
                        }
                    }
                    new PageHitBuilder()
                            .setPageName(pageEntity.referPage)
                            .setDuration(pageEntity.duration)
                            .setProperties(map)
                            .send();
                    // Once the entry is removed, a later ON_RESUME for an equal hash code starts
                    // again from zero.
                    ManService.getInstance().getConstants().map.remove(hashCode);
                }
            }
        }
    }

    private String getPageName(Object object) {
        // The page name defaults to the class's simple name, such as MainFragment, when the
        // annotation gives no usable value.
        String pageName = object.getClass().getSimpleName();
        if (object.getClass().isAnnotationPresent(ManPage.class)) {
            ManPage page = object.getClass().getAnnotation(ManPage.class);
            if (!TextUtils.isEmpty(page.name()))
                pageName = page.name();
            else if (page.nameRes() > 0)
                pageName = ManService.getInstance().getContext().getString(page.nameRes());
        }
        return pageName;
    }

    private boolean isNeedSend(Object object) {
        // With ManService's annotation mode off, every owner is tracked; with it on, only classes
        // carrying @ManPage are tracked.
        if (!ManService.getInstance().isAnnotationPresent()) {
            return true;
        }

        if (ManService.getInstance().isAnnotationPresent() && object.getClass().isAnnotationPresent(ManPage.class)) {
            return true;
        }

        return false;
    }
}
