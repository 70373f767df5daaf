/*
 * Shows a list of topic items in which an item with id -1 becomes a "view more" footer and every
 * other item becomes an image-and-text card with a position counter. The footer button reads the
 * mapping field when it is clicked, not when the row is bound. If a mapping has been set through
 * setMapping, mappingJump turns it into a broadcast for one of four destinations. The button then
 * always sends "topic_detail_finish".
 */
package com.jaldevex.wanjuzonghui.view.topic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.adapter.ArrayListAdapter;
import com.jaldevex.wanjuzonghui.protocol.result.TopicItem;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.Util;

import java.util.ArrayList;

public class TopicDetailAdapter extends ArrayListAdapter<TopicItem> {

    private LayoutInflater mInflater;
    private Context context;
    private String themeName;

    /**
     * Optional jump target for the footer button; when it is null, a click only sends the finish
     * broadcast.
     */
    private TopicItem.Mapping mapping;

    public TopicItem.Mapping getMapping() {
        return mapping;
    }

    public void setMapping(TopicItem.Mapping mapping) {
        this.mapping = mapping;
    }

    public TopicDetailAdapter(Context context, String themeName) {
        super(context);
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.themeName = themeName;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        TopicItem item = (TopicItem) getItem(position);
        View view;
        // An id of -1 marks the footer row; any other id is drawn as an ordinary topic card.
        if (item.getId() == -1) {
            // Every call inflates a new layout and ignores the recycled view v, so no state
            // carries over between rows.
            view = mInflater.inflate(R.layout.topic_more_activity, null);
            String more = String.format(context.getString(R.string.topic_more), themeName);
            ((TextView) view.findViewById(R.id.topic_more)).setText(more);
            view.findViewById(R.id.view_more_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mapping != null) {
                        mappingJump(mapping);
                    }
                    // This is sent after any jump broadcast and also when no mapping is set, so
                    // the finish signal always follows a click.
                    Intent intent = new Intent("topic_detail_finish");
                    context.sendBroadcast(intent);

                }
            });
        } else {
            view = mInflater.inflate(R.layout.topic_detail_item, null);
            ImageView image = (ImageView) view.findViewById(R.id.topic_image);
            ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.getIntheme_img(), image));

            // Position is zero-based, so the first of five entries reads "1/5"; the total is the
            // size of the whole list.
            String txtCount = new StringBuilder(position + 1 + "").append("/").append(mList.size()).toString();
            ((Button) view.findViewById(R.id.number_button)).setText(txtCount);
            ((TextView) view.findViewById(R.id.topic_content)).setText(item.getIntheme_content());
        }
        return view;
    }

    /**
     * The paging hooks do nothing, so this adapter shows only what is already in its list.
     */
    @Override
    public void moveToNextPage() {

    }

    @Override
    public void moveToFristPage() {

    }

    /**
     * Builds one broadcast whose action is chosen by the mapping type and which carries the key
     * list as "levels" and a numeric "detailId".
     */
    private void mappingJump(TopicItem.Mapping map) {
        if (map != null) {
            String type = map.getType();
            int detailId = 0;
            // The title is used as the detail id only when it is non-empty and all digits: "42"
            // gives 42, while "a1" or an empty title leaves it at 0.
            if (!TextUtils.isEmpty(map.getTitle()) && TextUtils.isDigitsOnly(map.getTitle())) {
                detailId = Integer.valueOf(map.getTitle());
            }
            ArrayList<Integer> levels = map.getKey();
            // Type matching ignores case, so "NEWS" matches "news"; an empty or unrecognised type
            // sends nothing.
            if (!Util.isEmpty(type)) {
                if (type.equalsIgnoreCase("supply_demand")) {
                    Intent i = new Intent("main_catalog");
                    i.putIntegerArrayListExtra("levels", levels);
                    i.putExtra("detailId", detailId);
                    context.sendBroadcast(i);
                } else if (type.equalsIgnoreCase("news")) {
                    Intent i = new Intent("main_info");
                    i.putIntegerArrayListExtra("levels", levels);
                    i.putExtra("detailId", detailId);
                    context.sendBroadcast(i);
                } else if (type.equalsIgnoreCase("lbs")) {
                    Intent i = new Intent("main_lbs");
                    i.putIntegerArrayListExtra("levels", levels);
                    i.putExtra("detailId", detailId);
                    context.sendBroadcast(i);
                } else if (type.equalsIgnoreCase("shop")) {
                    Intent i = new Intent("main_shop");
                    i.putIntegerArrayListExtra("levels", levels);
                    i.putExtra("detailId", detailId);
                    context.sendBroadcast(i);
                }
            }
        }
    }
}
