/*
 * Fragment counterpart of the Rx base activity. Each bind method adds its subscription to one
 * shared CompositeDisposable and ends it at the fragment's DESTROY event. bindData subscribes on
 * the io scheduler and delivers on the main thread, whereas bindUi only switches delivery to the
 * main thread. initViewModel forwards non-empty view-model errors to the abstract error method.
 * Subscriptions are cleared and the view model destroyed in onDestroyView, which is earlier than
 * the DESTROY event used by the lifecycle transformer.
 */
package com.biz.base;

import android.text.TextUtils;

import com.biz.http.HttpConfig;
import com.biz.util.ToastUtils;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class RxBaseFragment extends RxFragment {
    public final CompositeDisposable subscription = new CompositeDisposable();
    private BaseViewModel viewModel;
    /**
     * Repeated calls replace the stored view model and add one more error subscription each time.
     */
    public void initViewModel(BaseViewModel viewModel) {
        this.viewModel = viewModel;
        if (this.viewModel != null) {
            bindData(this.viewModel.getError(), errorInfo -> {
                // A null or empty message is ignored and left uncleared; otherwise the error is
                // cleared before error() is called.
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.message)) {
                    if(viewModel != null){
                        viewModel.clearError();
                    }
                    this.error(errorInfo.code,errorInfo.message);
                }
            });
        }
    }
    
    public abstract void error(int code,String msg);

    public <T> LifecycleTransformer<T> getLifecycleTransformer() {
        // This DESTROY bound only matters for streams still running after onDestroyView, since the
        // subscription is cleared there first.
        return bindUntilEvent(FragmentEvent.DESTROY);

    }

    /**
     * 带异常处理及生命周期控制的订阅
     *
     * @param observable IO线程,
     * @param consumer   UI线程,
     * @param throwable  error,
     */
    public  <T> void bindData(Observable<T> observable, Consumer<? super T> consumer, Consumer<Throwable> throwable) {
        // Work is subscribed on the io scheduler and results are observed on the main thread, and
        // all of it is held in the subscription container.
        subscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getLifecycleTransformer())
                .subscribe(consumer, throwable));
    }

    /**
     * 带异常处理及生命周期控制的订阅
     *
     * @param observable IO线程,
     * @param consumer   UI线程,
     */
    public   <T> void bindData(Observable<T> observable, Consumer<? super T> consumer) {
        subscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getLifecycleTransformer())
                .subscribe(consumer, throwable -> {
                    // Without logging enabled in HttpConfig, failures reaching this default
                    // handler are dropped with no feedback.
                    if (HttpConfig.isLog()){
                        ToastUtils.showLong(getActivity(), throwable.getMessage());
                    }
                }));
    }


    /**
     * 带异常处理及生命周期控制的订阅
     *
     * @param consumer   UI线程,
     * @param throwable  error,
     */
    public  <T> void bindUi(Observable<T> observable, Consumer<? super T> consumer, Consumer<Throwable> throwable) {
        // The caller's scheduler choice for upstream is kept; only delivery moves to the main
        // thread.
        subscription.add(observable
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getLifecycleTransformer())
                .subscribe(consumer, throwable));
    }
    /**
     * 带异常处理及生命周期控制的订阅
     *
     * @param consumer   UI线程,
     */
    public  <T> void bindUi(Observable<T> observable, Consumer<? super T> consumer) {
        subscription.add(observable
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getLifecycleTransformer())
                .subscribe(consumer, throwable -> {
                    if (HttpConfig.isLog()){
                        ToastUtils.showLong(getActivity(), throwable.getMessage());
                    }
                }));
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing at view destruction means a fragment whose view is recreated must bind again,
        // and initViewModel must be called again for error delivery.
        subscription.clear();
        if (viewModel != null)
            viewModel.onDestroy();
    }


}
