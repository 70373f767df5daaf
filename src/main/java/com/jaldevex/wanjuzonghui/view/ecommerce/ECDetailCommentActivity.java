/*
 * Shows the comment list for one subject and lets a logged-in user post a new comment. onCreate
 * reads the subject id and type from the launching intent, hands both to a CommentAdapter bound to
 * the pull list, and loads the first page. The submit click checks the text and the cached login
 * result, uploads the comment with the same id and type, then reloads the list. Both extras
 * default to -1 when absent.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.adapter.CommentAdapter;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;
import com.jaldevex.wanjuzonghui.utils.CommentUtils;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.utils.Util;
import com.jaldevex.wanjuzonghui.widget.PullRefenceList;

public class ECDetailCommentActivity extends Activity implements
		android.view.View.OnClickListener {

	private PullRefenceList mCommentListView;
	private CommentAdapter mCommentAdapter;
	/**
	 * Subject id from the "info.entry" extra, or -1 if missing. It selects which comments the
	 * adapter lists and is also the target id of each uploaded comment.
	 */
	private int itemId;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_detail_comment_activity);
		Intent intent = getIntent();
		itemId = intent.getIntExtra("info.entry", -1);
		type = intent.getIntExtra("info.type", -1);
		((TextView) findViewById(R.id.ec_title))
				.setText(R.string.comment_browse);
		findViewById(R.id.ec_back).setOnClickListener(this);
		findViewById(R.id.comment_submit).setOnClickListener(this);
		mCommentListView = (PullRefenceList) findViewById(R.id.comment_list);
		mCommentAdapter = new CommentAdapter(this);
		mCommentAdapter.setListView(mCommentListView);
		mCommentAdapter.setSubjectId(itemId);
		mCommentAdapter.setType(type);
		// moveToFristPage is called before loadData here and again after a submit, so each load
		// begins from the adapter's first page.
		mCommentAdapter.moveToFristPage();
		mCommentAdapter.loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back:
			finish();
			break;
		case R.id.comment_submit:
			String commentText = ((TextView) findViewById(R.id.info_comment))
					.getText().toString().trim();
			// The text is trimmed first, so input of only spaces counts as empty: it shows a toast
			// and sends nothing.
			if (Util.isEmpty(commentText)) {
				Util.toast(this, R.string.comment_content_null_msg);
				break;
			}
			LoginResult lr = (LoginResult) DataCache.getInstance().get(
					"isLogined");
			// A null "isLogined" cache entry means no user is logged in. The login screen opens,
			// and the typed text stays in the field for a later retry.
			if (null == lr) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				break;
			}
			// The upload uses the type this screen was opened with, so new comments land in the
			// same list that is reloaded below.
			CommentUtils.getInstance().uploadComment(
					new CommentUtils.CommentUploadData(itemId, lr.id, lr.userName,
							commentText), type, null, this);
			((TextView) findViewById(R.id.info_comment)).setText("");
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			// The list reloads from its first page right after the upload starts (the requests go
			// out in order). The field is cleared and the keyboard hidden before that.
			mCommentAdapter.moveToFristPage();
			mCommentAdapter.loadData();
			break;
		}
	}
}
