/*
 * Data flows from a text change in either field through SearchWatcher into search, which asks
 * PoiUtils for places and fills mResults when the answer arrives; PoiAdapter reads that same list.
 * mSearchFrom is shared between search, the answer callback and the item click, and ties each
 * shown list to the field that produced it. PoiUtils is created in onViewCreated and destroyed in
 * onDestroyView. setListener should be called before the user can tap a result or cancel, as taps
 * with no listener report nothing.
 */
package com.biz.app.ui.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.biz.app.R;
import com.biz.app.map.PoiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Place picker shown over SetAddressActivity. Typing in the start or the destination field
 * searches places in the "city" argument; tapping a result hands it to the listener as the new
 * start or destination (the other one is null, meaning unchanged). The activity then removes this
 * fragment; cancelling reports (null, null) and the fragment removes itself.
 */
public class PoiResultFragment extends Fragment {

    private Listener mListener;
    /**
     * Null before the view exists and after onDestroyView; search checks this and returns early.
     */
    private PoiUtils mPoiUtils;
    /**
     * Passed unchanged to each place search; it is null when no "city" argument was given.
     */
    private String mCity;
    private EditText mFromEdit;
    private EditText mToEdit;
    /**
     * Whether the results belong to the start field (true) or the destination field.
     */
    private boolean mSearchFrom;
    /**
     * Backing list of PoiAdapter; it only ever holds entries that have a location.
     */
    private final List<PoiInfo> mResults = new ArrayList<>();
    private PoiAdapter mAdapter;

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poi_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        mCity = args != null ? args.getString("city") : null;
        // An optional destination text used to prefill the destination field.
        String to = args != null ? args.getString(SetAddressActivity.TO) : null;
        mPoiUtils = new PoiUtils();

        mFromEdit = view.findViewById(R.id.poi_from);
        mToEdit = view.findViewById(R.id.poi_to);
        ListView listView = view.findViewById(R.id.poi_list);
        mAdapter = new PoiAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // The position indexes mResults directly, because PoiAdapter shows that list one row
            // per entry.
            PoiInfo info = mResults.get(position);
            if (mListener != null) {
                if (mSearchFrom) {
                    mListener.onResult(info, null);
                } else {
                    mListener.onResult(null, info);
                }
            }
        });
        // Cancel reports (null, null) so the listener can tell it apart from a pick, where exactly
        // one side is set.
        view.findViewById(R.id.poi_cancel).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onResult(null, null);
            }
            removeSelf();
        });

        // The prefilled text is set before the watchers are attached, so it does not start a
        // search by itself.
        if (!TextUtils.isEmpty(to)) {
            mToEdit.setText(to);
            mToEdit.setSelection(to.length());
        }
        mFromEdit.addTextChangedListener(new SearchWatcher(true));
        mToEdit.addTextChangedListener(new SearchWatcher(false));
    }

    /**
     * Clears the list at once, so results of the old text vanish while the new search is pending;
     * an empty keyword leaves the list empty.
     */
    private void search(boolean from, String keyword) {
        mSearchFrom = from;
        mResults.clear();
        mAdapter.notifyDataSetChanged();
        if (TextUtils.isEmpty(keyword) || mPoiUtils == null) {
            return;
        }
        // The callback keeps the field flag of this call and compares it with mSearchFrom when the
        // answer arrives.
        mPoiUtils.setPoiKey(keyword, mCity, new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // Results of an earlier field or text are dropped once the other field is searched.
                if (mSearchFrom != from || result == null || result.error != SearchResult.ERRORNO.NO_ERROR
                        || result.getAllPoi() == null) {
                    return;
                }
                // Replaces rather than appends, so the list shows only the latest accepted answer.
                mResults.clear();
                for (PoiInfo info : result.getAllPoi()) {
                    // Places without a location are skipped, so any item handed to the listener
                    // has a position.
                    if (info != null && info.location != null) {
                        mResults.add(info);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult result) {
            }
        });
    }

    private void removeSelf() {
        if (getFragmentManager() != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where a plain commit would throw.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view; setting it to null makes any later search return before calling
        // it.
        if (mPoiUtils != null) {
            mPoiUtils.destroy();
            mPoiUtils = null;
        }
    }

    public interface Listener {
        /**
         * @param from new start, or null when unchanged
         * @param to   new destination, or null when unchanged
         */
        void onResult(PoiInfo from, PoiInfo to);
    }

    /**
     * One watcher per field; the flag records which field the typed text belongs to.
     */
    private class SearchWatcher implements TextWatcher {
        private final boolean from;

        SearchWatcher(boolean from) {
            this.from = from;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming makes text of only spaces count as empty, which clears the list without
            // searching.
            search(from, s.toString().trim());
        }
    }

    private class PoiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mResults.size();
        }

        @Override
        public PoiInfo getItem(int position) {
            return mResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when given; the two text lines show the place name and
            // address.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            PoiInfo info = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(info.name);
            ((TextView) view.findViewById(android.R.id.text2)).setText(info.address);
            return view;
        }
    }
}
