package com.biz.app.widget;

import android.os.Bundle;

/**
 * Centred message that closes itself after two seconds: the PaySuccDialogFragment dialog with any
 * message.
 */
public class CenterTipsDialogFragment extends PaySuccDialogFragment {

    public static CenterTipsDialogFragment newInstance(String message) {
        CenterTipsDialogFragment fragment = new CenterTipsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }
}
