/*
 * Keeps a context, a fragment manager, a list of fragment classes and a container id, and listens
 * for bottom-navigation selections. mFragments starts empty and is not filled by this class.
 */
package com.biz.app.ui.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class MainFragmentManager implements BottomNavigationView.OnNavigationItemSelectedListener {

    protected final ArrayList<Fragment> mFragments = new ArrayList<>();
    protected final ArrayList<Class> mClasses;

    protected Context mContext;
    protected FragmentManager mFragmentManager;
    protected FrameLayout mRealTabContent;
    protected int mContainerId;


    public MainFragmentManager(Context context, FragmentManager fragmentManager, ArrayList<Class> classes, int containerId) {
        this.mClasses = classes;
        this.mContext = context;
        this.mFragmentManager = fragmentManager;
        this.mContainerId = containerId;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The item id is read and dropped, and returning false leaves the tapped item unchecked.
        item.getItemId();
        return false;
    }


}
