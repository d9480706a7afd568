// Stand-in for FlycoDialog's com.flyco.dialog.listener.OnOperItemClickL: the item click listener of
// ActionSheetDialog.
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
