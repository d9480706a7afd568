package com.biz.app.ui.home;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.model.UserModel;
import com.biz.app.ui.bind.SignedInRiderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;

/** H2: the rider's details, opened from the Mine tab with the user detail it loaded. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest extends SignedInRiderTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFieldsAndStarTags() {
        signIn("rider01", "Rider2024");
        Activity info = start(screen(UserInfoFragment.class).putExtra("KEY_INFO",
                UserModel.getUserDetail(UserModel.getInstance().getUserId()).subscribeOn(Schedulers.io()).blockingFirst().data));
        assertEquals("rider01 张伟 13900000001 98.5% 城东配送站 5星", text(info, R.id.tv_acc) + " " + text(info, R.id.tv_name) + " "
                + text(info, R.id.tv_phone) + " " + text(info, R.id.tv_rate) + " " + text(info, R.id.tv_store) + " " + text(info, R.id.tv_star));
        ViewGroup tags = info.findViewById(R.id.flowLayout);
        assertEquals(2, tags.getChildCount());
        assertEquals("准时送达 服务热情", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("包装完好", ((TextView) tags.getChildAt(1)).getText().toString());
    }
}
