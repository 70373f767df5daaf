/*
 * Turns a list of HomeItem.MenuItem entries into text rows for a navigation gallery and marks one
 * selected row with white text and a visible highlight background. The selection starts at
 * position 0 and changes only through setSelectedPos.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;

import java.util.ArrayList;
import java.util.List;

public class NavGalleryAdapter extends BaseAdapter {
	private List<HomeItem.MenuItem> items;
	private Context context;
	private int selectedPos = 0;

	public NavGalleryAdapter(ArrayList<HomeItem.MenuItem> children, Context context) {
		this.items = children;
		this.context = context;
	}
	
	/**
	 * Only stores the index; rows show it the next time getView runs, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPos(int pos) {
		this.selectedPos = pos;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeItem.MenuItem item = items.get(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated for every position, so both branches below set the highlight state
		// explicitly.
		View view = inflater.inflate(R.layout.ec_nav_list_item, null);
		TextView name = ((TextView) view.findViewById(R.id.name));
		name.setText(item.getTitle());
		if (selectedPos == position) {
			name.setTextColor(context.getResources().getColor(android.R.color.white));
			view.findViewById(R.id.ec_gallery_selected_bg).setVisibility(View.VISIBLE);
		} else {
			name.setTextColor(context.getResources().getColor(R.color.tab_normal_text));
			// INVISIBLE rather than GONE keeps the background's space in the layout whether or not
			// the row is selected.
			view.findViewById(R.id.ec_gallery_selected_bg).setVisibility(View.INVISIBLE);
		}
		return view;
	}

}
