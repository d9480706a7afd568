/*
 * Wraps one Intent in a fluent builder: each setter changes that intent and returns the builder,
 * and a start method sends it. The Builder factories create the intent, and setClass also keeps a
 * context for the no-argument startActivity. The startParentActivity methods reuse the same
 * intent, pointing it at FragmentParentActivity with the fragment class and toolbar flag as
 * extras, so extras and flags put earlier go along.
 */
package com.biz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.biz.base.FragmentParentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and starts an Intent. Fragment screens are opened in {@link FragmentParentActivity}
 * through the startParentActivity methods.
 */
public class IntentBuilder {
    public static final String KEY_INFO = "KEY_INFO";
    public static final String KEY_BOOLEAN = "KEY_BOOLEAN";
    public static final String KEY_BOOLEAN_OVERLAY = "KEY_BOOLEAN_OVERLAY";
    public static final String KEY_VALUE = "KEY_VALUE";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_LIST = "KEY_LIST";
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_COMPLETE_DELIVERY_INFO = "KEY_COMPLETE_DELIVERY_INFO";

    /**
     * Shared by every method, and starting does not clear it, so a second start sends the same
     * class, flags and extras again.
     */
    private final Intent intent;
    /**
     * Set only by setClass, so startActivity() with no argument needs setClass or Builder(context,
     * cls) to run before it.
     */
    private Context context;

    private IntentBuilder(Intent intent) {
        this.intent = intent;
    }

    public static IntentBuilder Builder() {
        return new IntentBuilder(new Intent());
    }

    public static IntentBuilder Builder(Context context, Class<?> cls) {
        return Builder().setClass(context, cls);
    }

    public static IntentBuilder Builder(String action, Uri data) {
        return new IntentBuilder(new Intent(action, data));
    }

    /**
     * Also keeps the context for startActivity().
     */
    public IntentBuilder setClass(Context context, Class<?> cls) {
        this.context = context;
        intent.setClass(context, cls);
        return this;
    }

    public IntentBuilder addFlag(int flag) {
        intent.addFlags(flag);
        return this;
    }

    /**
     * Replaces every flag set before it, while addFlag ORs into the current flags: addFlag(A) then
     * setFlag(B) leaves only B.
     */
    public IntentBuilder setFlag(int flags) {
        intent.setFlags(flags);
        return this;
    }

    public IntentBuilder putExtra(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putExtra(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putExtra(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putExtra(String key, double value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putExtra(String key, Parcelable value) {
        intent.putExtra(key, value);
        return this;
    }

    /**
     * Stored as a parcelable ArrayList (read with getParcelableArrayListExtra).
     */
    public IntentBuilder putExtra(String key, List<? extends Parcelable> list) {
        // The list is copied into an ArrayList because the Intent API takes only that type, and a
        // null list stores a null extra.
        intent.putParcelableArrayListExtra(key, list == null ? null : new ArrayList<>(list));
        return this;
    }

    public IntentBuilder finish(Activity activity) {
        // Runs at once, in chain order: called before a start method, it finishes the current
        // activity before the new one is started.
        activity.finish();
        return this;
    }

    /**
     * Starts with the context given to setClass; a non-activity context starts a new task.
     */
    public IntentBuilder startActivity() {
        return startActivity(context);
    }

    public IntentBuilder startActivity(Context context) {
        // An application or service context can start an activity only in a new task, so the flag
        // is added, and it stays on the shared intent.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return this;
    }

    public void startParentActivity(Activity activity, Class<?> fragmentClass, boolean isToolbarVisible) {
        activity.startActivity(parentIntent(activity, fragmentClass, isToolbarVisible));
    }

    /**
     * For a result, with the toolbar.
     */
    public void startParentActivity(Activity activity, Class<?> fragmentClass, int requestCode) {
        startParentActivity(activity, fragmentClass, true, requestCode);
    }

    public void startParentActivity(Activity activity, Class<?> fragmentClass, boolean isToolbarVisible, int requestCode) {
        activity.startActivityForResult(parentIntent(activity, fragmentClass, isToolbarVisible), requestCode);
    }

    /**
     * For a result that comes back to the fragment's onActivityResult, with the toolbar.
     */
    public void startParentActivity(Fragment fragment, Class<?> fragmentClass, int requestCode) {
        // The fragment's activity is the context for the intent's component.
        fragment.startActivityForResult(parentIntent(fragment.getActivity(), fragmentClass, true), requestCode);
    }

    private Intent parentIntent(Context context, Class<?> fragmentClass, boolean isToolbarVisible) {
        // Overwrites any class given by setClass; the fragment class goes in as a Serializable
        // extra, since Class implements Serializable.
        intent.setClass(context, FragmentParentActivity.class);
        intent.putExtra(FragmentParentActivity.KEY_FRAGMENT, fragmentClass);
        intent.putExtra(FragmentParentActivity.KEY_TOOLBAR, isToolbarVisible);
        return intent;
    }
}
