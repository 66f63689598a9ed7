package com.gensee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over objectList. A row view is made once by createView, gets its holder from
 * createViewHolder (kept as the view's tag) and is bound with initValue(position).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AbstractAdapter extends BaseAdapter {

    protected List objectList = new ArrayList();

    protected abstract View createView(Context context);

    protected abstract AbstractViewHolder createViewHolder(View view);

    /**
     * Shows the given list (the list itself is kept, not a copy); null shows nothing.
     */
    public void notifyData(List list) {
        objectList = null == list ? new ArrayList() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == objectList ? 0 : objectList.size();
    }

    @Override
    public Object getItem(int position) {
        if (null == objectList || position < 0 || position >= objectList.size()) {
            return null;
        }
        return objectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractViewHolder holder;
        if (null == convertView || !(convertView.getTag() instanceof AbstractViewHolder)) {
            convertView = createView(parent.getContext());
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AbstractViewHolder) convertView.getTag();
        }
        holder.initValue(position);
        return convertView;
    }
}
