/*
 * Builds, in code, a test screen whose buttons launch an external payment app's main activity by
 * explicit component name with transaction extras, and whose text log shows what comes back.
 * onCreate lays out the buttons and a scrolling TextView. The sign-in and consume buttons both
 * call startActivityForResult with request code 0. onActivityResult then writes the request code,
 * whether the result was RESULT_OK, and a fixed set of string extras into printLog through
 * printIntent. printLog puts each new line above the older ones, and the two remaining buttons
 * dump the log through LogUtil or clear it.
 */
package com.biz.app.ui.login;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.pos.PosUtil;
import com.biz.base.BaseActivity;
import com.biz.util.DrawableHelper;
import com.biz.util.LogUtil;
import com.biz.util.StatusBarHelper;

/**
 * 调用手刷的例子
 */
public class TestCartActivity extends BaseActivity {

    /**
     * Transaction names are sent verbatim as the value of the "transName" extra, so editing one
     * changes the request the launched activity receives.
     */
    private static final String TRANS_LOGIN = "签到";
    public static final int TRANS_LOGIN_CODE = 0;

    private static final String TRANS_CONSUME = "消费";

    private static final String TRANS_REFUND = "退货";

    private static final String TRADE_QUERY_MENU = "交易查询";

    private static final String TRANS_VOID = "消费撤销";

    private static final String TRANS_REPRINT = "打印";

    private static final String SCAN_REFUND = "扫码退货";

    private static final String SCAN_VOID = "扫码撤销";

    private static final String TRANS_SCANSALR = "扫码支付";

    private static final String TRANS_SETTLE = "结算";

    private static final String TRANS_BALANCE = "余额查询";

    private TextView textView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for the window to use it. The white status
        // bar with light-mode icons is applied only when DrawableHelper.M_GT is true.
        setTheme(R.style.AppTheme);// 通知栏颜色
        if (DrawableHelper.M_GT) {
            getWindow().setStatusBarColor(Color.WHITE);
            StatusBarHelper.Builder(this).setStatusBarLightMode(true);
        }
        super.onCreate(savedInstanceState);
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);

        //签到
        Button btn_sign_in = new Button(this);
        btn_sign_in.setText(TRANS_LOGIN);
        btn_sign_in.setOnClickListener(v -> {
            Intent sign_intent = new Intent();
            // The target is named by package and class, so if no such app is installed
            // startActivityForResult throws ActivityNotFoundException. Its reply comes back to
            // onActivityResult with request code 0.
            sign_intent.setComponent(new ComponentName("com.landicorp.android.shouyinbao",
                    "com.landicorp.android.shouyinbao.MainActivity"));
            sign_intent.putExtra("transName", TRANS_LOGIN);
            startActivityForResult(sign_intent, 0);
        });
        container.addView(btn_sign_in);

        //消费
        Button btn_consume = new Button(this);
        btn_consume.setText(TRANS_CONSUME);
        btn_consume.setOnClickListener(v -> {
            Intent sign_intent = new Intent();
            sign_intent.setComponent(new ComponentName("com.landicorp.android.shouyinbao",
                    "com.landicorp.android.shouyinbao.MainActivity"));
            sign_intent.putExtra("transName", TRANS_CONSUME);
            // getPrice pads the amount to 12 digits, so 1L is sent as "000000000001". oldTrace is
            // the current time in milliseconds as text, and the old transaction number and order
            // id are fixed strings.
            sign_intent.putExtra("amount", getPrice(1L));
            sign_intent.putExtra("oldTrace", System.currentTimeMillis() + "");
            sign_intent.putExtra("OldTransactionNumber", "2222222");
            sign_intent.putExtra("Orderid", "4441111");
            startActivityForResult(sign_intent, 0);
        });
        container.addView(btn_consume);

        Button btn_print_log = new Button(this);
        btn_print_log.setText("打印日志");
        btn_print_log.setOnClickListener(v -> {
            // Writes the result of PosUtil.isPosAgent(), then the whole on-screen log, through
            // LogUtil.
            LogUtil.print(PosUtil.isPosAgent());
            LogUtil.print(textView.getText()
                    .toString());
        });
        container.addView(btn_print_log);

        Button btn_clear_log = new Button(this);
        btn_clear_log.setText("清空日志");
        btn_clear_log.setOnClickListener(v -> {
            textView.setText("");
        });
        container.addView(btn_clear_log);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.WRAP_CONTENT));
        // textView is assigned only here, after the click listeners that read it were created;
        // they run only on a click, once onCreate has finished.
        textView = new TextView(this);
        textView.setBackgroundColor(Color.WHITE);
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
                .LayoutParams.WRAP_CONTENT));
        scrollView.addView(textView);
        container.addView(scrollView);

        setContentView(container);
    }

    /**
     * Prepends the new line with a "\r\n" separator, so the newest entry sits at the top. Calls
     * made before onCreate creates textView are dropped.
     */
    public void printLog(String string) {
        if (textView != null) {
            textView.setText(string + "\r\n" + textView.getText()
                    .toString());
        }
    }

    /**
     * Left-pads the decimal digits of amount with zeros to 12 characters: 1 becomes "000000000001"
     * and 12345 becomes "000000012345". Text already 12 or more characters long comes back
     * unchanged.
     */
    public String getPrice(long amount) {
        String s = amount + "";
        for (int i = s.length(); i < 12; i++) {
            s = "0" + s;
        }

        return s;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs true or false for RESULT_OK instead of the raw result code, then each reply field
        // below.
        printLog("requestCode:" + requestCode + " resultCode:" + (resultCode == RESULT_OK));

        printIntent(data, "reason");
        printIntent(data, "amount");
        printIntent(data, "traceNo");
        printIntent(data, "batchNo");
        printIntent(data, "referenceNo");
        printIntent(data, "cardNo");
        printIntent(data, "issuer");
        printIntent(data, "transactionNumber");
        printIntent(data, "date");
        printIntent(data, "time");
        printIntent(data, "terminalId");
        printIntent(data, "merchantId");
        printIntent(data, "merchantName");
    }

    private void printIntent(Intent data, String key) {
        // A missing reply Intent is logged once for each key asked, so a result with no data shows
        // "intent is null" thirteen times.
        if (data == null) {
            printLog("intent is null");
            return;
        }
        if (TextUtils.isEmpty(key)) {
            printLog("key is null");
        }
        // getStringExtra gives null for an absent key, and the concatenation prints it as "null".
        printLog(key + " data:" + data.getStringExtra(key));
    }
}
