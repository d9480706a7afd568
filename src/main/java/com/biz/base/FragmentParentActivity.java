/*
 * Hosts one fragment whose class arrives in the launching Intent, with the toolbar flag choosing
 * the container. The two startActivity helpers store the fragment class and, optionally, the flag
 * as extras. onCreate reads them back and reuses a fragment already tagged with the class name or
 * instantiates a new one. It then places that fragment either in the toolbar layout's frame or
 * directly in the window content. A hosted BaseFragment is remembered so that onActivityResult can
 * be passed on to it.
 */
package com.biz.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.biz.http.R;
import com.biz.util.DrawableHelper;
import com.biz.util.StatusBarHelper;

public class FragmentParentActivity extends BaseActivity {
  /**
   * Intent extra key holding the fragment Class, which is stored as a Serializable.
   */
  public static final String KEY_FRAGMENT = "KEY_FRAGMENT";
  /**
   * Intent extra key for the toolbar flag; onCreate reads it with a default of true.
   */
  public static final String KEY_TOOLBAR = "KEY_TOOLBAR";
  /**
   * Set only when the hosted fragment is a BaseFragment; when it stays null, activity results are
   * not forwarded.
   */
  private BaseFragment baseFragment;

  public static void startActivity(Activity activity, Class fragmentClass, boolean isToolbarVisible) {
    Intent intent = new Intent(activity, FragmentParentActivity.class);
    intent.putExtra(KEY_FRAGMENT, fragmentClass);
    intent.putExtra(KEY_TOOLBAR, isToolbarVisible);
    activity.startActivity(intent);
  }

  /**
   * Leaves KEY_TOOLBAR unset, so the toolbar layout is used.
   */
  public static void startActivity(Activity activity, Class fragmentClass) {
    Intent intent = new Intent(activity, FragmentParentActivity.class);
    intent.putExtra(KEY_FRAGMENT, fragmentClass);
    activity.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // The status bar light mode is switched off before super.onCreate, and only when
    // DrawableHelper.M_GT is true.
    if (DrawableHelper.M_GT) {
      StatusBarHelper.Builder(this).setStatusBarLightMode(false);
    }
    super.onCreate(savedInstanceState);
    boolean isToolbarVisible = getIntent().getBooleanExtra(KEY_TOOLBAR, true);
    Class fragmentClass = (Class) getIntent().getSerializableExtra(KEY_FRAGMENT);
    // Without a fragment class the method returns before any content view is set, so the activity
    // stays empty.
    if (fragmentClass == null) return;
    String fragmentName = fragmentClass.getName();
    if (isToolbarVisible) {
      setContentView(R.layout.activity_with_toolbar_layout);
      Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentName);
      if (fragment == null) fragment = Fragment.instantiate(getActivity(), fragmentName);
      if (fragment instanceof BaseFragment) {
        baseFragment = (BaseFragment) fragment;
      }
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      // The fragment is tagged with its class name, so it can be found later by that name: a
      // recreated activity keeps the restored one, which replace then leaves in place.
      fragmentTransaction.replace(R.id.frame_holder, fragment, fragmentName);
      // This commits even after state has been saved, at the cost of the transaction possibly
      // being lost on restore.
      fragmentTransaction.commitAllowingStateLoss();
    } else {
      Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentName);
      if (fragment == null) fragment = Fragment.instantiate(getActivity(), fragmentName);
      if (fragment instanceof BaseFragment) {
        baseFragment = (BaseFragment) fragment;
      }
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      // No setContentView on this path: the fragment replaces whatever sits in the window's root
      // content view.
      fragmentTransaction.replace(android.R.id.content, fragment, fragmentName);
      fragmentTransaction.commitAllowingStateLoss();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // super runs first, then the same request code, result code and data go to the hosted
    // BaseFragment.
    super.onActivityResult(requestCode, resultCode, data);
    if (baseFragment != null) {
      baseFragment.onActivityResult(requestCode, resultCode, data);
    }
  }
}
