/*
 * Base list adapter that keeps its rows in mList and notifies the view after each change. It also
 * supplies the loading dialog and the end-of-load handling for subclasses that fetch pages. A
 * subclass calls showProgress before a request and refenceComplete when the request finishes; that
 * stops the pull-to-refresh spinner, shows or hides the load-more footer and closes the dialog.
 */
package com.jaldevex.wanjuzonghui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.widget.PullRefenceList;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected List<T> mList;
	/**
	 * Each adapter starts with its own empty ArrayList, so add and clear work before any data is
	 * set.
	 */
	private List<T> nilList = new ArrayList<T>(0);
	protected ListView mListView;
	protected Context mContext;
	private ProgressDialog mProgressDialog ;
	protected LayoutInflater inflater;
	public ArrayListAdapter(Context context) {
		mContext = context;
		mList = nilList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (mList != null) ? mList.size() : 0;
	}
	
	public void clear(){
		mList.clear();
	}

	/**
	 * The footer is shown only when the last page had items; an empty or null page hides it, which
	 * ends loading more. Call this only after showProgress, because the dialog is created there.
	 */
	protected void refenceComplete(List list) {
		if(mListView instanceof PullRefenceList) {
			((PullRefenceList) mListView).onRefreshComplete();
			if(list!=null && list.size()>0)
				((PullRefenceList) mListView).showFoot();
			else {
				((PullRefenceList) mListView).hiddenFoot();
			}
		}
		if(mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	protected void showProgress() {
		// The dialog is created once and shown again on later calls.
		if(mProgressDialog==null)
			mProgressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.loading));
		else if(!mProgressDialog.isShowing())
			mProgressDialog.show();
		
		// 超时后自动关闭进度框
		final Handler handler = new Handler();  
		// Each call schedules its own dismiss 16000 ms later (16 s), closing the dialog even when
		// no response arrives; the exception is ignored because the dialog's window may already be
		// gone.
		handler.postDelayed(new Runnable() {  
		    @Override  
		    public void run() { 
		    	try {
		    		mProgressDialog.dismiss();
				} catch (Exception e) {
				}
		    }  
		}, 16000);  
	}

	/**
	 * Returns null for any position outside 0 to size minus 1 instead of throwing.
	 */
	@Override
	public Object getItem(int position) {
		T ret = null;
		if (position < 0 || position >= mList.size()) {
			return ret;
		}

		try {
			ret = (mList != null) ? mList.get(position) : null;
		} catch (ArrayIndexOutOfBoundsException aie) {
			aie.printStackTrace();
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * Copies the elements into the existing mList rather than keeping the caller's list, so later
	 * changes to the argument do not affect the rows; a null or empty argument just clears the
	 * rows.
	 */
	public void setList(List<T> list) {
		if (list == null || list.size() == 0) {
			mList.clear();
		} else {
			mList.clear();
			for (T t : list) {
				mList.add(t);
			}
		}
		notifyDataSetChanged();
	}

	public void setItem(T one, int pos) {
		if (mList == null || mList.size() == 0 || pos < 0
				|| pos >= mList.size()) {
			return;
		}
		synchronized (mList) {
			mList.set(pos, one);
		}
		notifyDataSetChanged();
	}

	public void addItems(List<T> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		// The lock is taken on the argument list, not on mList, which guards the source list while
		// it is copied.
		synchronized (list) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addItems(T[] array) {
		if (array == null || array.length == 0) {
			return;
		}
		for (T t : array) {
			mList.add(t);
		}
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		if (item == null)
			return;
		mList.add(item);
		notifyDataSetChanged();
	}

	public void removeItem(T item) {
		if (item == null)
			return;
		mList.remove(item);
		notifyDataSetChanged();
	}

	public void removeAll() {
		if (mList != null)
			mList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns a fresh copy, so callers can change it without affecting the adapter.
	 */
	public ArrayList<T> getCList(){
		ArrayList<T> list = new ArrayList<T>();
		if (mList != null) {
			list.addAll(mList);
		}
		return list;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public abstract void moveToNextPage();

	public abstract void moveToFristPage();

}
