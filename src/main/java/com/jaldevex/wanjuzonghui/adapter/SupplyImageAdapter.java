/*
 * Feeds an image strip from a list of URLs. Each position gets an ImageView that is cropped to
 * fill its slot, and ImageLoader displays that position's URL in it.
 */
package com.jaldevex.wanjuzonghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldevex.wanjuzonghui.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of an image flow: one image per URL of imageList.
 */
public class SupplyImageAdapter extends BaseAdapter {

	/**
	 * This field is public, and setList replaces it instead of clearing it, so a list a caller
	 * read from it earlier stops following the adapter.
	 */
	public List<String> imageList = new ArrayList<String>();
	private final Context mContext;

	public SupplyImageAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<String> urls) {
		imageList = new ArrayList<String>();
		if (urls != null) {
			imageList.addAll(urls);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The old view is reused only when it is an ImageView. The layout params are set again
		// each time, so a new view fills the parent.
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(imageList.get(position), image));
		return image;
	}
}
