package com.jaldevex.wanjuzonghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldevex.wanjuzonghui.protocol.result.IndexerBarEntry;
import com.jaldevex.wanjuzonghui.widget.IndexBarItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of an index bar: one IndexBarItemView per entry, tagged with it (type -2 is the
 * headline). The count is the number of entries; a position past it wraps around, so the
 * far-off positions that a bar may be set to still show an entry.
 */
public class IndexerBarAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<IndexerBarEntry> mList = new ArrayList<IndexerBarEntry>();

	public IndexerBarAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<IndexerBarEntry> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Wraps the position: with 3 entries, position 7 gives entry 1. An empty list gives null.
		return mList.isEmpty() ? null : mList.get(position % mList.size());
	}

	@Override
	public long getItemId(int position) {
		// The id is the raw position, not the wrapped one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexerBarEntry entry = (IndexerBarEntry) getItem(position);
		// A new view on every call, so convertView is never reused; the tag lets a click find its
		// entry.
		IndexBarItemView view = new IndexBarItemView(mContext, entry.type == -2);
		view.setText(entry.text);
		view.setTag(entry);
		return view;
	}
}
