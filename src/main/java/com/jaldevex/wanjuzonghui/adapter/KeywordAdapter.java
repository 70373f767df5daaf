/*
 * Backs a list of saved search keywords. setList copies the given list and refreshes the view.
 * Each row shows one keyword, and its delete control is tagged with that keyword, so one shared
 * click listener can read the keyword from the tag.
 */
package com.jaldevex.wanjuzonghui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search keyword rows: the keyword in tab_tx and a delete button tab_del tagged with it. A tap on
 * the row or on tab_del goes to the click listener.
 */
public class KeywordAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<String> mList = new ArrayList<String>();
	private View.OnClickListener mListener;

	public KeywordAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	/**
	 * Keeps a copy, not the caller's list; null just empties the adapter.
	 */
	public void setList(List<String> list) {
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
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the tag and both listeners are set again on every bind; otherwise
		// a reused row would keep the previous keyword on its delete button.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_key_item, parent, false);
		}
		String key = mList.get(position);
		((TextView) convertView.findViewById(R.id.tab_tx)).setText(key);
		View del = convertView.findViewById(R.id.tab_del);
		del.setTag(key);
		del.setOnClickListener(mListener);
		convertView.setOnClickListener(mListener);
		return convertView;
	}
}
