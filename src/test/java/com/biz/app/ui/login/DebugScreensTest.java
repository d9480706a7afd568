/*
 * Covers two screens the app itself never opens. The host screen starts with the backend's base
 * URL filled in and refuses a value without an http scheme, leaving the cached URL list as it was.
 * A second backend's URL is saved, closes the screen and receives the next login. The POS demo
 * screen's buttons start the terminal app for a result; the result is written into a log view, and
 * another button clears it.
 */
package com.biz.app.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.model.UserModel;
import com.biz.http.cache.HttpUrlCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host debug screen and the POS terminal demo screen (no code starts them).
 */
public class DebugScreensTest extends LoginTestBase {

    @Test
    public void hostScreenSavesOnlyAnHttpAddressAndTheNextRequestUsesIt() {
        HttpHostActivity activity = start(HttpHostActivity.class);
        EditText edit = activity.findViewById(R.id.edit);
        assertEquals(backend.baseUrl(), edit.getText().toString());

        // Without a scheme the screen stays open and the URL cache keeps only the first backend's
        // address.
        edit.setText("127.0.0.1:9/");
        activity.findViewById(R.id.btn).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(Collections.singletonList(backend.baseUrl()), HttpUrlCache.getInstance().copyUrlList());

        // Port 0 lets the system choose a free port, so the second backend cannot clash with the
        // first.
        BackendServer second = BackendServer.start(0);
        try {
            edit.setText(second.baseUrl());
            activity.findViewById(R.id.btn).performClick();
            assertTrue(activity.isFinishing());
            // The login goes to the saved host: the second backend holds the new token and the
            // first holds none.
            assertTrue(UserModel.login("rider01", "Rider2024", "TMS").blockingFirst().isOk());
            assertEquals(1, second.state().tokens.size());
            assertTrue(backend.state().tokens.isEmpty());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            second.stop();
        }
    }

    @Test
    public void posDemoStartsTheTerminalAppAndShowsItsResult() {
        TestCartActivity activity = start(TestCartActivity.class);
        // The layout has no ids to look up, so buttons are reached by position within the content
        // root's first child.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowActivity shadow = shadowOf(activity);

        buttons.getChildAt(0).performClick();
        // Each click must start the terminal activity for a result;
        // getNextStartedActivityForResult pops that request from the queue.
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals("签到", text(buttons.getChildAt(0)));
        assertEquals("com.landicorp.android.shouyinbao.MainActivity", signIn.intent.getComponent().getClassName());
        assertEquals("签到", signIn.intent.getStringExtra("transName"));

        buttons.getChildAt(1).performClick();
        ShadowActivity.IntentForResult consume = shadow.getNextStartedActivityForResult();
        assertEquals("消费", consume.intent.getStringExtra("transName"));
        // The amount travels as a string zero-padded to twelve digits, and the request code is 0.
        assertEquals("000000000001", consume.intent.getStringExtra("amount"));
        assertEquals(0, consume.requestCode);

        // The terminal app answers.
        shadow.receiveResult(consume.intent, Activity.RESULT_OK, new Intent()
                .putExtra("reason", "交易成功").putExtra("amount", "000000000001").putExtra("merchantName", "测试商户"));
        // The log is the TextView inside the ScrollView at position 4.
        TextView log = (TextView) ((ScrollView) buttons.getChildAt(4)).getChildAt(0);
        // A RESULT_OK answer is logged as resultCode:true, and each extra as "<name>
        // data:<value>". traceNo was not sent, so its line shows null.
        for (String line : new String[]{"requestCode:0 resultCode:true", "reason data:交易成功",
                "amount data:000000000001", "merchantName data:测试商户", "traceNo data:null"}) {
            assertTrue(text(log), text(log).contains(line));
        }
        // The button at position 3 empties the log.
        buttons.getChildAt(3).performClick();
        assertEquals("", text(log));
    }
}
