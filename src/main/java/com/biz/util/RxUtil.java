package com.biz.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * View events as Observables and view setters as Consumers. The listeners are removed when the
 * subscription is disposed.
 */
public class RxUtil {

    /**
     * Each click emits the view.
     */
    public static Observable<Object> click(View view) {
        return Observable.create(emitter -> {
            view.setOnClickListener(v -> {
                if (!emitter.isDisposed()) {
                    emitter.onNext(v);
                }
            });
            emitter.setCancellable(() -> view.setOnClickListener(null));
        });
    }

    /**
     * The current text at once, then the text after each change.
     */
    public static Observable<String> textChanges(TextView view) {
        return Observable.create(emitter -> {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            view.addTextChangedListener(watcher);
            emitter.setCancellable(() -> view.removeTextChangedListener(watcher));
            emitter.onNext(view.getText().toString());
        });
    }

    public static Consumer<? super CharSequence> text(TextView view) {
        return view::setText;
    }

    public static Consumer<? super Boolean> enabled(View view) {
        return view::setEnabled;
    }

    /**
     * Like textChanges, but a number above max is replaced by max in the view (cursor at the end)
     * and toastMsg is shown; only the capped text is emitted.
     */
    public static Observable<String> textMaxCount(EditText editText, int max, String toastMsg) {
        return textChanges(editText).filter(text -> {
            if (Utils.getInteger(text) > max) {
                editText.setText(String.valueOf(max));
                editText.setSelection(editText.length());
                ToastUtils.showShort(editText.getContext(), toastMsg);
                return false;
            }
            return true;
        });
    }

    /**
     * Subscribes on a new thread; the callbacks run there too.
     */
    public static <T> Disposable newThreadSubscribe(Observable<T> observable, Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return observable.subscribeOn(Schedulers.newThread()).subscribe(onNext, onError);
    }
}
