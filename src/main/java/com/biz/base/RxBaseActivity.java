/*
 * Base activity for running RxJava Observables whose subscriptions end with the activity. Each
 * bind method adds its Disposable to one shared CompositeDisposable and also cuts the stream at
 * the DESTROY event. bindData subscribes on the io scheduler and delivers on the main thread,
 * while bindUi only moves delivery to the main thread. initViewModel routes view-model errors to
 * the abstract error method, and onDestroy clears all subscriptions and destroys the view model.
 */
package com.biz.base;

import android.app.Activity;
import android.text.TextUtils;

import com.biz.http.HttpConfig;
import com.biz.util.ToastUtils;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class RxBaseActivity extends RxAppCompatActivity {
    /**
     * Public so subclasses can add their own Disposables; because it is cleared rather than
     * disposed, it stays usable afterwards.
     */
    public final CompositeDisposable subscription = new CompositeDisposable();
    private BaseViewModel viewModel;
    /**
     * Each call stores the new view model and adds another error subscription, while earlier
     * subscriptions stay active until onDestroy.
     */
    public void initViewModel(BaseViewModel baseViewModel) {
        this.viewModel = baseViewModel;
        if (this.viewModel != null) {
            bindData(this.viewModel.getError(), errorInfo -> {
                // An error with a null or empty message is dropped without clearing it; otherwise
                // clearError runs before error() receives the code and message.
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.message)) {
                    if(baseViewModel != null){
                        baseViewModel.clearError();
                    }
                    this.error(errorInfo.code,errorInfo.message);
                }
            });
        }
    }

    public Activity getActivity() {
        return this;
    }
    
    /**
     * Receives the code and message of each non-empty view-model error.
     */
    public abstract void error(int code,String msg);

    public <T> LifecycleTransformer<T> getLifecycleTransformer(){
        // Emissions stop at ActivityEvent.DESTROY, even if the subscription was never cleared.
        return bindUntilEvent(ActivityEvent.DESTROY);

    }
    /**
     * 带异常处理及生命周期控制的订阅
     *
     * @param observable IO线程,
     * @param consumer   UI线程,
     * @param throwable  error,
     */
    public  <T> void bindData(Observable<T> observable, Consumer<? super T> consumer,Consumer<Throwable> throwable) {
        // Upstream work runs on the io scheduler, the consumer and error handler run on the main
        // thread, and the lifecycle cut comes last.
        subscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getLifecycleTransformer())
                .subscribe(consumer,throwable));
    }

    /**
     * 带异常处理及生命周期控制的订阅
     *
     * @param observable IO线程,
     * @param consumer   UI线程,
     */
    public  <T> void bindData(Observable<T> observable, Consumer<? super T> consumer) {
        subscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getLifecycleTransformer())
                .subscribe(consumer, throwable -> {
                    // The default handler only shows a toast when HttpConfig.isLog() is true;
                    // otherwise the error is silently swallowed.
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
        // There is no subscribeOn here, so upstream runs on the subscribing thread unless the
        // observable sets its own scheduler.
        subscription.add(observable
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getLifecycleTransformer())
                .subscribe(consumer,throwable));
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
    protected void onDestroy() {
        super.onDestroy();
        // Disposes every held subscription, including the view-model error stream, before the view
        // model's own onDestroy.
        subscription.clear();
        if (viewModel != null)
            viewModel.onDestroy();
    }
}
