/*
 * Backs a ListView with an in-memory list that subclasses fill through two hooks: getItemLayout
 * names the row layout and convert binds one item into a row. refreshData and delete change the
 * list and then call notifyDataSetChanged so the list redraws. getView inflates a row only when no
 * recycled view is passed in, keeping a ViewHolder in the row's tag for later calls. The
 * ViewHolder caches each findViewById result by id.
 */
package com.obravia.tandablue.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：子类给出条目布局，并在convert中填充条目
 */
public abstract class LoadSelfListAdapter<T> extends BaseAdapter {

    private final Activity mActivity;
    private List<T> mData = new ArrayList<T>();

    public LoadSelfListAdapter(Activity activity) {
        this.mActivity = activity;
    }

    protected abstract int getItemLayout();

    protected abstract void convert(ViewHolder viewHolder, T item, int position);

    /**
     * @param isAppend true追加，false替换
     */
    public void refreshData(List<T> data, boolean isAppend) {
        // Clearing first when not appending makes the call a full replace, so passing null with
        // isAppend false simply empties the list.
        if (!isAppend) {
            mData.clear();
        }
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 清空所有条目
     */
    public void delete() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(getItemLayout(), parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view was inflated by this method, so its tag holds the holder stored when
            // it was created.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        convert(viewHolder, (T) getItem(position), position);
        return convertView;
    }

    /**
     * 缓存条目中查找过的控件
     */
    public class ViewHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<View>();

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int viewId) {
            View view = views.get(viewId);
            // A lookup that found nothing is cached as null as well, so that id is searched again
            // on the next call.
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (V) view;
        }
    }
}
