/*
 * Configures every request with HTTPS and connect and read timeouts taken from integer resources.
 * Each parsed response that is a ResponseJson is checked for certain codes before it goes to the
 * subscriber. The same response object is always emitted.
 */
package com.biz.app.model;

import com.biz.app.R;
import com.biz.app.app.BizApplication;
import com.biz.application.BaseApplication;
import com.biz.http.Request;
import com.biz.http.ResponseJson;

import io.reactivex.Observable;

public class HttpRequest<T> extends Request<T> {
    public static <T> Request<T> builder() {
        HttpRequest<T> request = new HttpRequest<>();
        request.https(true);
        // Both timeouts are read from resources on each builder() call.
        return request.connectTime(BaseApplication.getAppContext().getResources().getInteger(R.integer.time_connect_out))
                .readTime(BaseApplication.getAppContext().getResources().getInteger(R.integer.time_read_out));
    }

    @Override
    public Observable<T> requestPI() {
        return super.requestPI().map(t -> {
            if (t instanceof ResponseJson) {
                ResponseJson responseJson = (ResponseJson) t;
                // Codes 401, 2400 and 2401 share one prompt text and 1306 uses another. Both
                // branches call startLogin only while UserModel reports a logged-in user, so
                // otherwise nothing happens.
                if (responseJson.code == 401 || responseJson.code == 2400 || responseJson.code == 2401) {
                    if (UserModel.getInstance().isLogin()) {
                        ((BizApplication) BizApplication.getAppContext()).startLogin(BaseApplication.getAppContext().getString(R.string.text_account_login_out_click_confirm_login_again));
                    }
                } else if (responseJson.code == 1306) {
                    if (UserModel.getInstance().isLogin()) {
                        ((BizApplication) BizApplication.getAppContext()).startLogin(BaseApplication.getAppContext().getString(R.string.text_account_login_out_click_confirm_login_again1));
                    }
                } else if (responseJson.code == 901) {
                    // Only msg is changed, in place. Subscribers get the same object with the
                    // network-error text.
                    responseJson.msg = BizApplication.getAppContext().getString(R.string.text_network_error);
                }
            }
            return t;
        });
    }
}
