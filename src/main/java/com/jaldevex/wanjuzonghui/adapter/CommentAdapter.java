/*
 * Loads comments for one subject from the server using the getcomments method and shows the user
 * name, date and text in each row. The page number lives here: it is reset to 1 on refresh and
 * moved forward only after a successful load, so moveToNextPage sends the page after the last one
 * loaded. Each loadData call installs a new listener that captures whether to append or replace.
 * Once attached through setListView, pull-to-refresh reloads from page one and the footer appends
 * the next page.
 */
package com.jaldevex.wanjuzonghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.protocol.action.CommentAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;
import com.jaldevex.wanjuzonghui.protocol.result.CommentItem;
import com.jaldevex.wanjuzonghui.protocol.result.CommentItemsResult;
import com.jaldevex.wanjuzonghui.widget.PullRefenceList;

/**
 * 评论列表适配器。
 */
public class CommentAdapter extends ArrayListAdapter<SoapItem> {
	private CommentAction mAction;
	/**
	 * Holds the next page to request, as it was advanced by the last successful load.
	 */
	private int page = 1;
	public CommentAdapter(Context context) {
		super(context);
		mAction = new CommentAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"getcomments");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_comment_item, null);
		}
		CommentItem item = (CommentItem) mList.get(position);
		convertView.setTag(item);
		((TextView) convertView.findViewById(R.id.comment_userName)).setText(item.getUserName());
		((TextView) convertView.findViewById(R.id.comment_date)).setText(item.getDate());
		((TextView) convertView.findViewById(R.id.comment_content)).setText(item.getContent());
		return convertView;
	}

	@Override
	public void moveToFristPage() {
		page = 1;
		mAction.setPage(page);
	}

	@Override
	public void moveToNextPage() {
		// Sends the current counter without changing it; onSucceed has already advanced it. Trace:
		// the first load asks for page 1, and on success page becomes 2; a footer tap then asks
		// for page 2, and on success page becomes 3.
		mAction.setPage(page);
	}

	/**
	 * Both setters only add JSON params, so call them before loadData for them to take effect.
	 */
	public void setType(int type) {
		mAction.addJsonParam("type", type);
	}

	public void setSubjectId(int subjectId) {
		mAction.addJsonParam("SubjectId", subjectId);
	}

	public void loadData() {
		loadData(false);
	}

	public void loadData(final boolean isAdd) {
		showProgress();
		// The listener is replaced on each call, so only the latest request's isAdd decides
		// whether rows are appended or replaced.
		mAction.setActionListener(new SoapAction.ActionListener<CommentItemsResult>() {

			@Override
			public void onSucceed(CommentItemsResult result) {
				if (isAdd)
					addItems(result.list);
				else
					setList(result.list);
				refenceComplete(result.list);
				// Advanced only on success; after an error the next footer tap asks for the same
				// page again.
				page++;
			}

			@Override
			public void onError(int resultCode) {
				// After a failure the footer is hidden and the current rows are kept.
				refenceComplete(null);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(mAction);
	}

	@Override
	public void setListView(ListView listView) {
		super.setListView(listView);
		listView.setAdapter(this);
		if (mListView instanceof PullRefenceList) {
			((PullRefenceList) mListView)
					.setonRefreshListener(new PullRefenceList.OnRefreshListener() {

						@Override
						public void onRefresh() {
							removeAll();
							moveToFristPage();
							loadData();
						}
					});
			((PullRefenceList) mListView).setFootOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					moveToNextPage();
					loadData(true);
				}
			});
		}
	}
}
