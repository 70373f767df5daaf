/*
 * Shows a list of ads, one AdvView per row, and fills rows from data set through the inherited
 * setList. Each row is tagged with its Adv, so the shared click listener can tell which ad was
 * tapped. Paging is not supported: both page moves do nothing.
 */
package com.jaldevex.wanjuzonghui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.protocol.result.Adv;
import com.jaldevex.wanjuzonghui.widget.AdvView;

/**
 * 广告列表适配器
 */
public class AdvListAdapter extends ArrayListAdapter<Adv> {

	private LayoutInflater mInflater;
	private View.OnClickListener adClick;

	public AdvListAdapter(Context context) {
		super(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused.
		View view = mInflater.inflate(R.layout.view_image, null);
		AdvView advView = (AdvView) view.findViewById(R.id.image);
		// The tag carries the Adv so the shared adClick listener can read it from the clicked
		// view.
		advView.setTag(getItem(position));
		advView.bindData((Adv) getItem(position));
		if (null != adClick)
			advView.setOnClickListener(adClick);
		return view;
	}

	/**
	 * Ads arrive as a single list, so both page moves are intentionally empty.
	 */
	@Override
	public void moveToNextPage() {

	}

	@Override
	public void moveToFristPage() {

	}

	public void setAdClick(View.OnClickListener adClick) {
		this.adClick = adClick;
	}
}
