/*
 * Wraps an inflated layout holding a ListView as the content of a focusable PopupWindow, and
 * closes it on the Back key. The constructor finds the content view and list. setViewAttribute
 * builds the popup and attaches the key handling, and setAnimtions needs the popup it creates.
 * Size and position getters read the content view, and the list setters pass through to the
 * ListView, skipping null or out-of-range input.
 */
package com.jaldevex.wanjuzonghui.widgetdropview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.widget.dropview.DropDownView;

public class DropDownListView extends DropDownView{
	private View mainView;
	private ListView listView;
	public DropDownListView(Context context) {
		super(context);
		// The view with id basetitle_bar_layout becomes the popup content, and the ListView is
		// looked up inside it.
		mainView = LayoutInflater.from(context).inflate(R.layout.basetitle_bar_right_list, null).findViewById(R.id.basetitle_bar_layout);
		listView = (ListView) mainView.findViewById(R.id.basetitle_bar_listview);
	}
	
	public void setViewAttribute(int width, int height) {
		// The true flag makes the popup focusable. Each call builds a new popup and re-attaches
		// the key listener, so settings made on an earlier popup are lost.
		this.popupWindow = new PopupWindow(mainView, width, height, true);
		mainView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					flag = true;
				} 
				return flag; 
			}
		});
	}
	
	/**
	 * These getters read the content view's layout, so before that view has been laid out they
	 * return 0.
	 */
	public int getBottom() {
		return mainView.getBottom();
	}
	
	public void getGlobalVisibleRect(Rect r) {
		mainView.getGlobalVisibleRect(r);
	}
	
	public int getHeight() {
		return mainView.getHeight();
	}
	public int getLeft() {
		return mainView.getLeft();
	}
	public void getLocationOnScreen(int[] location) {
		mainView.getLocationOnScreen(location);
	}
	
	public int getRight() {
		return mainView.getRight();
	}
	
	public int getTop() {
		return mainView.getTop();
	}
	public int getWidth() {
		return mainView.getWidth();
	}
	
	public void setAnimtions(int resid) {
		// The style applies to the popupWindow last set by setViewAttribute.
		this.popupWindow.setAnimationStyle(resid);
	}
	
	public void setAdapter(ListAdapter adapter) {
		// A null adapter is ignored, so the current adapter stays in place.
		if(adapter != null && listView != null) {
			listView.setAdapter(adapter);
		}
	}
	
	public void setBackgroundColor(int color) {
		if(mainView != null) {
			mainView.setBackgroundColor(color);
		}
	}
	
	public void setBackgroundDrawable(Drawable drawable) {
		// The drawable goes on the content view rather than the popup, so it works before
		// setViewAttribute has run.
		if(drawable != null && mainView != null) {
			mainView.setBackgroundDrawable(drawable);
		}
	}
	
	public void setBackgroundResource(int resid) {
		if(mainView != null) {
			mainView.setBackgroundResource(resid);
		}
	}
	
	public void setChildBackgroud(int position, Drawable drawable) {
		View chileView = null;
		// Example: with row 4 first on screen, position 6 maps to child index 2. A row that is off
		// screen leaves chileView null.
		if(listView != null && position >= 0 && position < listView.getCount() && drawable != null) {
			// getChildAt counts only the rows now on screen, from the first visible position; a
			// row that is not on screen gives null.
			chileView = listView.getChildAt(position - listView.getFirstVisiblePosition());
			// The row view was fetched before this scroll, so an off-screen row is selected and
			// checked but does not get the drawable.
			listView.setSelection(position);
			listView.setItemChecked(position, true);
		}
		if(chileView != null) {
			chileView.setBackgroundDrawable(drawable);
		}
	}
	
	public void setDivider(Drawable divider) {
		if(listView != null) {
			listView.setDivider(divider);
		}
	}
	
	public void setDividerHeight(int height) {
		if(listView != null) {
			listView.setDividerHeight(height);
		}
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		if(listView != null && onItemClickListener != null) {
			listView.setOnItemClickListener(onItemClickListener);
		}
	}
	
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		if(mainView != null && onTouchListener != null) {
			mainView.setOnTouchListener(onTouchListener);
		}
	}
	
	public void setSelection(int position) {
		// A position outside 0 to count-1 is ignored, so an empty list accepts none.
		if(listView != null && (position >= 0 && position < listView.getCount())) {
			listView.setSelection(position);
		}
	}
	
	public void setSelector(Drawable selector) {
		if(selector != null && listView != null) {
			listView.setSelector(selector);
		}
	}
}
