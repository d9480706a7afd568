package com.biz.base;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.biz.application.BaseApplication;
import com.biz.http.HttpErrorException;
import com.biz.http.R;
import com.biz.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * Holds the requests of one screen. The owner is the activity or fragment the view model was made
 * for; errors for the UI go through the error subject, which RxBaseActivity/RxBaseFragment bind in
 * initViewModel.
 */
public class BaseViewModel {

    /**
     * Errors for the UI. It replays the latest one, so clearError() pushes an empty one after it
     * has been shown.
     */
    protected Subject<RestErrorInfo> error = BehaviorSubject.<RestErrorInfo>create().toSerialized();

    protected CompositeDisposable subscription = new CompositeDisposable();

    private final Object owner;

    /**
     * @param owner a BaseActivity, a Fragment, a Context or null
     */
    public BaseViewModel(Object owner) {
        this.owner = owner;
    }

    public Observable<RestErrorInfo> getError() {
        return error;
    }

    /**
     * Replaces the latest error with an empty one, which the UI ignores.
     */
    public void clearError() {
        error.onNext(new RestErrorInfo());
    }

    /**
     * Maps a failure to what the UI shows: the server code and msg of an HttpErrorException, a
     * network error text for I/O failures and timeouts, the message of anything else.
     */
    public RestErrorInfo getError(Throwable t) {
        if (t instanceof HttpErrorException) {
            return new RestErrorInfo(((HttpErrorException) t).getResponseJson());
        }
        if (t instanceof IOException || t instanceof TimeoutException) {
            return new RestErrorInfo(getString(R.string.base_network_error));
        }
        return new RestErrorInfo(t.getMessage());
    }

    protected RestErrorInfo getErrorString(@StringRes int resId) {
        return new RestErrorInfo(getString(resId));
    }

    /**
     * Runs the request on the io thread and delivers on the main thread.
     */
    public <T> void submitRequest(Observable<T> observable, Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        subscription.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError));
    }

    public <T> void submitRequest(Observable<T> observable, Consumer<? super T> onNext, Consumer<? super Throwable> onError, Action onComplete) {
        subscription.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError, onComplete));
    }

    /**
     * Errors are only logged.
     */
    public <T> void submitRequest(Observable<T> observable, Consumer<? super T> onNext) {
        submitRequest(observable, onNext, LogUtil::print);
    }

    /**
     * Errors go to the error subject and so reach the UI's error(code, msg).
     */
    public <T> void submitRequestThrowError(Observable<T> observable, Consumer<? super T> onNext) {
        submitRequest(observable, onNext, t -> error.onNext(getError(t)));
    }

    /**
     * Delivers on the main thread without changing the subscribe thread. Errors are only logged.
     */
    public <T> void bindUi(Observable<T> observable, Consumer<? super T> onNext) {
        subscription.add(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, LogUtil::print));
    }

    /**
     * The owner if it is a BaseActivity, the activity of a Fragment owner, otherwise null.
     */
    public BaseActivity getActivity() {
        if (owner instanceof BaseActivity) {
            return (BaseActivity) owner;
        }
        if (owner instanceof Fragment) {
            Activity activity = ((Fragment) owner).getActivity();
            if (activity instanceof BaseActivity) {
                return (BaseActivity) activity;
            }
        }
        return null;
    }

    /**
     * Uses the activity, or the application when there is none.
     */
    public String getString(@StringRes int resId) {
        BaseActivity activity = getActivity();
        return activity != null ? activity.getString(resId) : BaseApplication.getAppContext().getString(resId);
    }

    /**
     * Disposes the running requests; it may run more than once.
     */
    public void onDestroy() {
        subscription.clear();
    }
}
