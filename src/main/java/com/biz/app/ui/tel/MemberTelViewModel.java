/*
 * Wraps the member lookups in UserModel. Each response is unwrapped inside an RxJava map, which
 * returns the data on success. Otherwise the map throws HttpErrorException, so the failure reaches
 * the error path instead of the callback.
 */
package com.biz.app.ui.tel;

import android.text.TextUtils;

import com.biz.app.R;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.MemberTelEntity;
import com.biz.app.model.entity.RelativeVirtualMobileInfo;
import com.biz.app.ui.bind.BindPhoneViewModel;
import com.biz.application.BaseApplication;
import com.biz.base.BaseViewModel;
import com.biz.http.HttpErrorException;
import com.biz.util.Lists;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class MemberTelViewModel extends BaseViewModel {

    public MemberTelViewModel(Object object) {
        super(object);
    }

    /**
     * 获取联动号码
     */
    public void call(MemberTelEntity entity, Consumer<RelativeVirtualMobileInfo> callBack, Consumer<Throwable> error) {
        submitRequest(UserModel.callMemberId(entity.memberId)
                .map(json -> {

                    if (json.isOk()) {
                        return json.data;
                    }

                    if (json.code == 1042) {//没绑定手机号提示，清除本地存储信息
                        BindPhoneViewModel.clearBindPhoneSp(BaseApplication.getAppContext());
                    }

                    throw new HttpErrorException(json);
                }), callBack, e -> {

            // A null error consumer is tolerated, so callers may pass only the success callback.
            if (error != null) {
                error.accept(e);
            }
        });
    }

    /**
     * 查询
     */
    public void search(String content, Consumer<ArrayList<MemberTelEntity>> callBack) {
        submitRequestThrowError(UserModel.searchMember(content)
                .map(json -> {

                    if (json.isOk()) {
                        // A successful response with null data yields an empty list, so on success
                        // the callback gets an empty list, not null.
                        return json.data == null ? Lists.newArrayList() : Lists.newArrayList(json.data);
                    }

                    // Code 1002 is treated like an empty result and reaches the callback rather
                    // than the error path.
                    if (json.code == 1002) {
                        return Lists.newArrayList();
                    }
                    // 错误码中没有返回异常信息，则返回默认
                    if (json.code == 1003 && TextUtils.isEmpty(json.msg)) {
                        // The default text is filled in before the throw, so the exception carries
                        // a message.
                        json.msg = this.getString(R.string.error_code_1003);
                    }

                    throw new HttpErrorException(json);
                }), callBack);
    }

}
