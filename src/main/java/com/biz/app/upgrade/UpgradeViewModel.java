/*
 * Wraps upgrade requests from InitModel for a screen: update submits the upgrade request and then
 * init, onResume fetches the current upgrade info, and cancel cancels the upgrade; failures go to
 * empty error handlers.
 */
package com.biz.app.upgrade;

import com.biz.app.model.InitModel;
import com.biz.app.model.entity.UpgradeInfo;
import com.biz.base.BaseViewModel;

import io.reactivex.functions.Consumer;

public class UpgradeViewModel extends BaseViewModel {

    public UpgradeViewModel(Object tag) {
        super(tag);
    }

    public void update(Consumer<Boolean> consumer) {
        submitRequest(InitModel.upgrade(), consumer, e -> { });
        // Only upgrade's result reaches the caller's consumer; init's result is discarded.
        submitRequest(InitModel.init(), ignored -> { }, e -> { });
    }

    public void onResume(Consumer<UpgradeInfo> consumer) {
        submitRequest(InitModel.getUpgrade(), consumer, e -> { });
    }

    public void cancel() {
        submitRequest(InitModel.cancelUpgrade(), ignored -> { }, e -> { });
    }
}
