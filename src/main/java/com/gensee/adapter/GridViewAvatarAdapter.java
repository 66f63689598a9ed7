/*
 * Shows one page of the emoticon map. The constructor walks SpanResource.getBrowMap in its
 * iteration order and keeps the entries whose running index falls in [start, end) as two parallel
 * lists, codes and drawables, at matching positions. getView shows drawables.get(position) in a 36
 * dp square ImageView. A tap passes the matching code and drawable to the SelectAvatarInterface.
 */
package com.gensee.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gensee.chat.gif.SpanResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of the emoticon panel: the emoticons from index start up to (not including) end.
 * A tap hands code and picture to the SelectAvatarInterface.
 */
public class GridViewAvatarAdapter extends BaseAdapter {

    private final Context context;
    private final SelectAvatarInterface selectAvatarInterface;
    /**
     * codes and drawables are filled together, so index n in both lists refers to the same
     * emoticon; getCount uses codes alone.
     */
    private final List<String> codes = new ArrayList<String>();
    private final List<Drawable> drawables = new ArrayList<Drawable>();

    public GridViewAvatarAdapter(Context context, SelectAvatarInterface selectAvatarInterface,
                                 int start, int end) {
        this.context = context;
        this.selectAvatarInterface = selectAvatarInterface;
        // i counts every map entry, not only the ones kept. With start 20 and end 40, the entries
        // at iteration positions 20 through 39 are kept, fewer if the map ends sooner. The map is
        // a LinkedHashMap, so positions follow the order of ExpressionResource.getCodes.
        int i = 0;
        for (Map.Entry<String, Drawable> entry : SpanResource.getBrowMap(context).entrySet()) {
            if (i >= start && i < end) {
                codes.add(entry.getKey());
                drawables.add(entry.getValue());
            }
            i++;
        }
    }

    @Override
    public int getCount() {
        return codes.size();
    }

    @Override
    public Object getItem(int position) {
        return codes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is an ImageView. Every property and the click
        // listener are set again below, so a reused view never keeps an earlier position's picture
        // or code.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
                : new ImageView(context);
        // 36 dp converted to pixels: at density 2.0 the cell is 72 by 72 px.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageDrawable(drawables.get(position));
        imageView.setContentDescription(codes.get(position));
        // The listener captures position, which is why it is final, and reads both lists when the
        // tap happens.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAvatarInterface != null) {
                    selectAvatarInterface.selectAvatar(codes.get(position), drawables.get(position));
                }
            }
        });
        return imageView;
    }

    public interface SelectAvatarInterface {
        void selectAvatar(String value, Drawable avatar);
    }
}
