/*
 * Shows member phone numbers in a list and keeps at most one row marked as selected. A click
 * stores that row's position as the selection and redraws every row, so only that row shows the
 * selected phone icon. It then hands the row's entity to the registered listener. Loading a new
 * list clears the selection.
 */
package com.biz.app.ui.tel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.model.entity.MemberTelEntity;
import com.biz.base.BaseRecyclerViewAdapter;
import com.biz.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseRecyclerViewAdapter<MemberTelEntity> {

    /**
     * Position of the selected row, or -1 for none; onBindViewHolder compares each position with
     * it to choose the icon.
     */
    private int selectedIndex = -1;

    {
        // Creates the backing list up front so the adapter starts empty rather than with no list.
        mList = new ArrayList<>();
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void setList(List<MemberTelEntity> list) {
        // Reset before the data is replaced, so a highlight from the old results does not land on
        // whatever row now sits at that position.
        selectedIndex = -1;
        super.setList(list);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberViewHolder(inflater(R.layout.item_member_layout, parent));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        MemberViewHolder h = (MemberViewHolder) holder;

        MemberTelEntity entity = getItem(position);

        h.title.setText(entity == null || entity.mobile == null ? "" : entity.getReplacMobile());
        h.setSelected(selectedIndex == position);
        // The tag holds the bound position, which the click handler reads back; for example,
        // tapping row 2 sets selectedIndex to 2, and after the redraw only row 2 shows the
        // selected icon.
        holder.itemView.setTag(position);
        h.itemView.setOnClickListener(v -> {
            int index = v.getTag() == null ? -1 : Integer.valueOf(v.getTag().toString());
            if (index >= 0) {
                selectedIndex = index;
                notifyDataSetChanged();

                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(v, getItem(index));
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onClick(View v, MemberTelEntity entity);
    }


    private static class MemberViewHolder extends BaseViewHolder {

        public ImageView icon;
        public TextView title;

        public MemberViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);

            setSelected(false);
        }

        public void setSelected(boolean selected) {
            icon.setImageResource(selected ? R.mipmap.icon_member_phone_selected : R.mipmap.icon_member_phone);
        }
    }
}
