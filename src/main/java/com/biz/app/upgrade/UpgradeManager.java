/*
 * All state is static and shared across every activity of the process, and the lifecycle callbacks
 * read and change it. The check starts once from onActivityCreated; showing is tried on every
 * resume and again when the check finishes, and is always aimed at the activity in front at that
 * moment. A pause dismisses any dialog and drops the view model, so a dialog never outlives its
 * activity and is offered again on the next resume.
 */
package com.biz.app.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.biz.app.model.entity.UpgradeInfo;

/**
 * Upgrade check on the activity lifecycle: the first activity asks the server and caches the
 * answer; a resumed activity shows the cached release when it is newer than this build. "以后再说"
 * deletes the cached release, so it is offered again only after the next check.
 */
public class UpgradeManager {

    /**
     * Set before the check starts, so only the first created activity in the process asks the
     * server.
     */
    private static boolean checked;
    /**
     * The activity in front, or null between its pause and the next resume.
     */
    private static Activity resumed;
    private static UpgradeViewModel resumedViewModel;
    /**
     * At most one dialog at a time; while set, show offers nothing else.
     */
    private static AlertDialog dialog;

    public static void register(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!checked) {
                    checked = true;
                    // The result flag is ignored; when the check ends the cached release is
                    // offered on whichever activity is resumed then, which may not be the one that
                    // started it.
                    new UpgradeViewModel(activity).update(ok -> {
                        if (resumed != null) {
                            show(resumed);
                        }
                    });
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed = activity;
                show(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only when the paused activity is the one recorded, so another activity
                // that already resumed stays current.
                if (resumed == activity) {
                    resumed = null;
                }
                if (resumedViewModel != null) {
                    resumedViewModel.onDestroy();
                    resumedViewModel = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Reads the cached release and offers it on this activity.
     */
    private static void show(Activity activity) {
        // The previous view model is released before a new one is made, so only one is pending.
        if (resumedViewModel != null) {
            resumedViewModel.onDestroy();
        }
        resumedViewModel = new UpgradeViewModel(activity);
        resumedViewModel.onResume(info -> {
            // The answer can arrive after the activity left the front or once a dialog is already
            // up; it is dropped then.
            if (resumed != activity || dialog != null || !isNewer(activity, info)) {
                return;
            }
            dialog = new AlertDialog.Builder(activity)
                    .setTitle("发现新版本" + (info.versionName == null ? "" : info.versionName))
                    .setMessage(info.content)
                    .setCancelable(false)
                    .setPositiveButton("立即更新", (d, which) -> {
                        // Cleared so a later resume can offer a dialog again.
                        dialog = null;
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
                    })
                    .setNegativeButton("以后再说", (d, which) -> {
                        dialog = null;
                        new UpgradeViewModel(activity).cancel();
                    })
                    .show();
        });
    }

    private static boolean isNewer(Activity activity, UpgradeInfo info) {
        // Without a download address there is nothing to open, so the release is not offered.
        if (info == null || TextUtils.isEmpty(info.url)) {
            return false;
        }
        try {
            // For example, a server code of 12 against an installed 11 is newer; 12 against 12 is
            // not, and any lookup failure counts as not newer.
            return info.versionCode > activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return false;
        }
    }
}
