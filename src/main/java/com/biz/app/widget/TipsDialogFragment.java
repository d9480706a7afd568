/*
 * Builds a centred tip dialog from an argument bundle, shows its texts with default button labels,
 * and passes clicks to the caller's listeners. Factory methods store title, message, button texts,
 * colours and the single and close flags in the arguments. initViews reads them back, fills a
 * TipsContent and wires every view. The listeners are set by chained setters and get that same
 * TipsContent.
 */
package com.biz.app.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.base.BaseDialogFragment;
import com.biz.util.Utils;

/**
 * Tip dialog with a message, an optional title, a right button and (unless single) a left button.
 * The close variants add a "×" in the corner that counts as the left action. The dialog closes
 * itself after any click; it cannot be cancelled by back or an outside touch, so one of its
 * buttons always decides.
 */
public class TipsDialogFragment extends BaseDialogFragment {
    /**
     * Keys of the argument bundle. Only newInstance(TipsContent) writes the two colour keys; every
     * other factory leaves them unset, so they read as 0.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MSG = "message";
    private static final String KEY_RIGHT = "right";
    private static final String KEY_LEFT = "left";
    private static final String KEY_RIGHT_COLOR = "right_color";
    private static final String KEY_LEFT_COLOR = "left_color";
    private static final String KEY_SINGLE = "single";
    private static final String KEY_CLOSE = "close";

    /**
     * Content of the dialog. The colours are colour resource ids; 0 keeps the layout's colour.
     */
    public static class TipsContent {
        public String tipsMsg;
        public String rghitText;
        public String leftText;
        public int leftTextColor;
        public int rghitTextColor;

        public TipsContent() {
        }
    }

    /**
     * onLeftClick serves both the left button and the corner close view. Each call comes after the
     * dialog has been dismissed.
     */
    public interface OnItemClickLisnner {
        void onLeftClick(View view, TipsContent content);

        void onRightClick(View view, TipsContent content);
    }

    /**
     * The message is clickable only while this listener is set; without it a tap on the message
     * does nothing and the dialog stays open.
     */
    public interface OnItemMsgClickLisnner {
        void onMsgClick(View view, TipsContent content);
    }

    private OnItemClickLisnner mOnItemClickLisnner;
    private OnItemMsgClickLisnner mOnItemMsgClickLisnner;
    /**
     * Built in initViews with the default button labels already filled in, and handed to every
     * listener call.
     */
    private TipsContent mContent;

    /**
     * Two buttons: the given right text and a cancel button on the left.
     */
    public static TipsDialogFragment newInstance(String msg, String rightText) {
        // rightText may be null or empty; the confirm label is then shown.
        return create(null, msg, rightText, null, false, false);
    }

    /**
     * With isSingle only the right (confirm) button is shown.
     */
    public static TipsDialogFragment newInstance(String msg, boolean isSingle) {
        return create(null, msg, null, null, isSingle, false);
    }

    public static TipsDialogFragment newInstance(String msg, String rightText, boolean isSingle) {
        return create(null, msg, rightText, null, isSingle, false);
    }

    public static TipsDialogFragment newInstance(String msg, String rightText, String leftText) {
        return create(null, msg, rightText, leftText, false, false);
    }

    public static TipsDialogFragment newInstance(String title, String msg, String rightText, boolean isSingle) {
        return create(title, msg, rightText, null, isSingle, false);
    }

    public static TipsDialogFragment newInstance(TipsContent content) {
        // Colours are added after create because the bundle is already attached to the fragment.
        // The dialog built here always shows both buttons and has no title.
        TipsDialogFragment fragment = create(null, content.tipsMsg, content.rghitText, content.leftText, false, false);
        fragment.getArguments().putInt(KEY_RIGHT_COLOR, content.rghitTextColor);
        fragment.getArguments().putInt(KEY_LEFT_COLOR, content.leftTextColor);
        return fragment;
    }

    /**
     * One confirm button.
     */
    public static TipsDialogFragment newSingleInstance(String msg) {
        return create(null, msg, null, null, true, false);
    }

    public static TipsDialogFragment newSingleInstance(String msg, String btnText) {
        return create(null, msg, btnText, null, true, false);
    }

    public static TipsDialogFragment newCloseBtnInstance(String title, String msg, boolean isSingle) {
        return create(title, msg, null, null, isSingle, true);
    }

    public static TipsDialogFragment newCloseBtnInstance(String title, String msg, String rightText, boolean isSingle) {
        return create(title, msg, rightText, null, isSingle, true);
    }

    /**
     * Null texts are stored as they are; initViews swaps an empty or null button text for its
     * default label.
     */
    private static TipsDialogFragment create(String title, String msg, String rightText, String leftText,
                                             boolean isSingle, boolean hasClose) {
        TipsDialogFragment fragment = new TipsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MSG, msg);
        bundle.putString(KEY_RIGHT, rightText);
        bundle.putString(KEY_LEFT, leftText);
        bundle.putBoolean(KEY_SINGLE, isSingle);
        bundle.putBoolean(KEY_CLOSE, hasClose);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The listener lives only in a field and not in the arguments. Returns this so the setters can
     * be chained after a factory call.
     */
    public TipsDialogFragment setOnItemClickLisnner(OnItemClickLisnner onItemClickLisnner) {
        this.mOnItemClickLisnner = onItemClickLisnner;
        return this;
    }

    public TipsDialogFragment setOnItemMsgClickLisnner(OnItemMsgClickLisnner onItemMsgClickLisnner) {
        this.mOnItemMsgClickLisnner = onItemMsgClickLisnner;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks up views in this layout, so the layout has to be set first.
        setContentView(R.layout.dialog_tips_fragment);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setCancelable(false);
        // With no arguments, every read below gets its default value: false, null or 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        boolean isSingle = args.getBoolean(KEY_SINGLE);

        mContent = new TipsContent();
        mContent.tipsMsg = args.getString(KEY_MSG);
        mContent.rghitText = TextUtils.isEmpty(args.getString(KEY_RIGHT)) ? getString(R.string.btn_confirm) : args.getString(KEY_RIGHT);
        mContent.leftText = TextUtils.isEmpty(args.getString(KEY_LEFT)) ? getString(R.string.btn_cancel) : args.getString(KEY_LEFT);
        // 0 means the layout's own colour is kept (see the checks below).
        mContent.rghitTextColor = args.getInt(KEY_RIGHT_COLOR);
        mContent.leftTextColor = args.getInt(KEY_LEFT_COLOR);

        TextView title = findView(R.id.tips_title);
        String titleText = args.getString(KEY_TITLE);
        title.setText(titleText);
        title.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);

        TextView msg = findView(R.id.tips_msg);
        msg.setText(mContent.tipsMsg);
        // The dialog is closed before the listener runs, and only when a listener is set.
        msg.setOnClickListener(v -> {
            if (mOnItemMsgClickLisnner != null) {
                dismissDialog();
                mOnItemMsgClickLisnner.onMsgClick(v, mContent);
            }
        });

        TextView right = findView(R.id.tips_right);
        right.setText(mContent.rghitText);
        if (mContent.rghitTextColor != 0) {
            right.setTextColor(ContextCompat.getColor(getActivity(), mContent.rghitTextColor));
        }
        // Unlike the message, the right button always closes the dialog, even with no listener
        // set.
        right.setOnClickListener(v -> {
            dismissDialog();
            if (mOnItemClickLisnner != null) {
                mOnItemClickLisnner.onRightClick(v, mContent);
            }
        });

        TextView left = findView(R.id.tips_left);
        left.setText(mContent.leftText);
        if (mContent.leftTextColor != 0) {
            left.setTextColor(ContextCompat.getColor(getActivity(), mContent.leftTextColor));
        }
        // The left button and the close view share onLeft, so the listener cannot tell them apart
        // except by the view passed in.
        left.setOnClickListener(this::onLeft);
        // In single mode the left button and its divider are both hidden, leaving the right button
        // alone.
        left.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        findView(R.id.tips_btn_divider).setVisibility(isSingle ? View.GONE : View.VISIBLE);

        View close = findView(R.id.tips_close);
        close.setVisibility(args.getBoolean(KEY_CLOSE) ? View.VISIBLE : View.GONE);
        close.setOnClickListener(this::onLeft);
    }

    private void onLeft(View v) {
        dismissDialog();
        if (mOnItemClickLisnner != null) {
            mOnItemClickLisnner.onLeftClick(v, mContent);
        }
    }

    /**
     * The screen width is divided before multiplying, so a 1083px screen gives 216 * 4 = 864px,
     * not 866.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Four fifths of the screen width, as the other dialogs of the app.
        return new ViewGroup.LayoutParams(Utils.getScreenWidth(getActivity()) / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }
}
