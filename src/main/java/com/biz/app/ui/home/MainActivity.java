/*
 * Main screen with three ViewPager pages (waiting orders, the delivery order list and a holder for
 * the "mine" page), kept in step with a bottom navigation bar. Navigation taps move the pager, and
 * page changes check the matching menu item. The activity registers on EventBus in onCreate and
 * unregisters in onDestroy. It moves to the order page when the user has an order in progress, and
 * shows a cancellation dialog for intercept events only while it is the top activity. A back press
 * goes first to the registered fragment handlers, then needs a second press within 3.5 s before
 * the home screen is launched.
 */
package com.biz.app.ui.home;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import cn.torrelin.playermachine.repository.OssRepository;

import com.biz.app.R;
import com.biz.app.app.BizApplication;
import com.biz.app.event.LoginUpdateOrderEvent;
import com.biz.app.event.OrderInterceptEvent;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.push.PushHandle;
import com.biz.app.ui.home.my.OrderDeliveryOrderListFragment;
import com.biz.app.ui.order.detail.OrderDetailFragment;
import com.biz.app.widget.TipsDialogFragment;
import com.biz.base.BaseActivity;
import com.biz.base.FragmentAdapter;
import com.biz.util.DrawableHelper;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.SharedPreferencesUtil;
import com.biz.util.StatusBarHelper;
import com.biz.util.ToastUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity {

    private ViewPager mViewPager;
    private MenuItem mPrevMenuItem;
    private BottomNavigationView mNavigationView;
    private View mIvHelp;
    private TipsDialogFragment dialogMessage;

    public static boolean isTips = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Status bar mode is set before super.onCreate runs.
        if (DrawableHelper.M_GT) {
            StatusBarHelper.Builder(this).setStatusBarLightMode(false);
        }
        super.onCreate(savedInstanceState);

        // Registers the push alias under the current user's id.
        BizApplication.getApplication().registerAlias(UserModel.getInstance().getUserId());

        setContentView(R.layout.activity_main_layout);
        EventBus.getDefault().register(this);

        mNavigationView = getView(R.id.bottom_nav);
        mIvHelp = getView(R.id.iv_help);
        mViewPager = getView(R.id.viewpager);

        ArrayList<String> titles = Lists.newArrayList(getString(R.string.text_waiting_order),
                getString(R.string.text_my_order), getString(R.string.text_mine));
        List<Fragment> fragments = Lists.newArrayList();
        fragments.add(new TabFragment());
        fragments.add(new OrderDeliveryOrderListFragment());
        fragments.add(new MineHolderFragment());

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(adapter);
        // The limit equals the page count (3), so every page stays alive and none is rebuilt when
        // switching tabs.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the first selection there is no previous item, so item 0, which starts
                // checked, is unchecked instead.
                if (mPrevMenuItem != null) {
                    mPrevMenuItem.setChecked(false);
                } else {
                    mNavigationView.getMenu().getItem(0).setChecked(false);
                }
                mNavigationView.getMenu().getItem(position).setChecked(true);
                mPrevMenuItem = mNavigationView.getMenu().getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Returning false stops the bar from checking the tapped item itself; checking happens in
        // onPageSelected once the pager moves. Page 0 is entered only if checkPage allows it.
        mNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_wait:
                    if (checkPage())
                        mViewPager.setCurrentItem(0, false);
                    break;
                case R.id.action_order:
                    mViewPager.setCurrentItem(1, false);
                    showHelp();
                    showTips();
                    break;
                case R.id.action_mine:
                    mViewPager.setCurrentItem(2, false);
                    break;
            }
            return false;
        });

        // This activity is itself registered, so its LoginUpdateOrderEvent handler jumps to page 1
        // if an order is in progress, 300 ms after setup.
        mNavigationView.postDelayed(() -> EventBus.getDefault().post(new LoginUpdateOrderEvent()), 300);
    }

    /**
     * isTips is a static one-shot flag: it is cleared before the toast, so each time it is set the
     * tip shows once.
     */
    public void showTips() {
        if (isTips) {
            isTips = false;
            showToastLong(R.string.tab_oeder_tips);
        }
    }

    public void showHelp() {
        // The flag defaults to false, so the help image shows until it is tapped once; the tap
        // stores true and hides it on later visits.
        boolean isHelp = SharedPreferencesUtil.getBoolean(getBaseContext(), "Config_file", "Help", false);
        mIvHelp.setVisibility(isHelp ? View.GONE : View.VISIBLE);
        mIvHelp.setOnClickListener(view -> {
            mIvHelp.setVisibility(View.GONE);
            SharedPreferencesUtil.setBoolean(getBaseContext(), "Config_file", "Help", true);
        });
    }

    /**
     * Returns false and shows a dialog while an order is in progress, which keeps the user off the
     * waiting-orders page.
     */
    private boolean checkPage() {
        if (UserModel.getInstance().isExecOrder()) {
            TipsDialogFragment.newCloseBtnInstance("提示", getString(R.string.text_delivering_order_now), true)
                    .showDialogFragment(getSupportFragmentManager());
            return false;
        } else
            return true;
    }

    public void onEventMainThread(LoginUpdateOrderEvent event) {
        if (UserModel.getInstance().isExecOrder()) {
            if (mViewPager != null)
                mViewPager.setCurrentItem(1, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void error(String error) {
        setProgressVisible(false);
        // Any earlier error dialog is dismissed first, so at most one is on screen at a time.
        if (dialogMessage != null) {
            dialogMessage.dismiss();
            dialogMessage = null;
        }
        dialogMessage = TipsDialogFragment.newSingleInstance(error, getString(R.string.btn_confirm));
        dialogMessage.showDialogFragment(getSupportFragmentManager());
    }

    /**
     * Double-back flag: it is cleared on the first press and set back to true by a delayed task.
     */
    protected volatile Boolean isFirst = true;

    @Override
    public void onBackPressed() {
        // Walks from the last handler to the first, so the most recently added one gets the first
        // chance; the first that returns true consumes the press.
        for (int i = fragmentBackHelperList.size() - 1; i > -1; i--) {
            if (fragmentBackHelperList.get(i).onBackPressed())
                return;
        }

        if (isFirst) {
            ToastUtils.showLong(mViewPager.getContext(), R.string.toast_back_again);
            isFirst = false;
            // A second press within 3500 ms of the first falls through to the home launch; after
            // that, the next press counts as a first press again.
            subscription.add(Observable.just(1).delay(3500, TimeUnit.MILLISECONDS)
                    .subscribe(integer -> isFirst = true));
            return;
        }
        // Sends the user to the home screen instead of finishing, so this activity stays alive in
        // the background.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached push notices are sent only when this activity is on top.
        if (isTopActivity()) {
            PushHandle.sendCacheNotice();
        }
        OssRepository.Singleton.INSTANCE.getOssRepository().isGetKeyInfo();
    }

    public void onEventMainThread(OrderInterceptEvent event) {
        // Intercept events are ignored while another activity is on top.
        if (!isTopActivity()) {
            return;
        }
        if (event == null || event.entiy == null) {
            return;
        }
        showInterceptTips(event.entiy);
        // The matching system notification is cancelled only when the event carries a positive id.
        if (event.notificationId > 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) notificationManager.cancel(event.notificationId);
        }
    }

    protected void showInterceptTips(final DeliveryInterceptEntiy entiy) {
        if (entiy == null) {
            return;
        }
        // The right button opens order details for the intercepted order, built from its order and
        // delivery codes and using SearchOrderListFragment.REQUEST_CODE as the request code.
        TipsDialogFragment.newCloseBtnInstance("提示", "订单" + entiy.orderCode + ",用户已申请取消。", "我已知晓", false)
                .setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
                    @Override
                    public void onRightClick(View v, TipsDialogFragment.TipsContent content) {
                        OrderDetailInfo info = new OrderDetailInfo();
                        info.deliveryCode = entiy.deliveryCode;
                        info.orderCode = entiy.orderCode;
                        IntentBuilder.Builder()
                                .putExtra("KEY_BOOLEAN", false)
                                .putExtra("KEY_BOOLEAN_OVERLAY", true)
                                .putExtra("KEY_INFO", info)
                                .startParentActivity(getActivity(), OrderDetailFragment.class, SearchOrderListFragment.REQUEST_CODE);
                    }

                    @Override
                    public void onLeftClick(View v, TipsDialogFragment.TipsContent content) {
                    }
                })
                .showDialogFragment(getSupportFragmentManager());
    }

    /**
     * Asks for one running task and checks whether its top activity's class name contains this
     * class's name; this reads the first entry of the list directly.
     */
    private boolean isTopActivity() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        return list.get(0).topActivity.getClassName().contains(MainActivity.class.getName());
    }

}
