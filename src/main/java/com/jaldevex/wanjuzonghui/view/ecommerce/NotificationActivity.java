/*
 * Shows a list of push messages fetched from the server, falling back to a file cache when the
 * request fails. onCreate reads the device's ANDROID_ID and then builds PushAdapter. PushAdapter's
 * constructor submits the msg_getmsg request with that id and shows a loading dialog. The
 * request's parser fills the adapter's list, saves it under "push" and posts to handle, which
 * refreshes the list view. Tapping a row that has a link reports the click with msg_clickurl and
 * opens the link.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.PushEntryData;
import com.jaldevex.wanjuzonghui.utils.FileCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends Activity {

	private PushAdapter adapter;
	private String androidId;
	private ProgressDialog mProgressDialog;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; the parser and
	 * the error callback post here to refresh the list. The message code is ignored.
	 */
	private Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_more_push);

		// Must be set before PushAdapter is built below, because the adapter's constructor sends
		// it as the UUID parameter.
		androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		ListView listView = (ListView) this.findViewById(R.id.list);

		((TextView) this.findViewById(R.id.ec_title)).setText(R.string.push_title);

		this.findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NotificationActivity.this.finish();
			}
		});

		adapter = new PushAdapter();
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.WHITE);
	}

	public class PushAdapter extends BaseAdapter {

		private ArrayList<PushEntryData> list = new ArrayList<PushEntryData>();

		public PushAdapter() {
			SoapAction<Integer> sAction = new SoapAction<Integer>(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "msg_getmsg") {
				@Override
				protected Integer parseJson(String jsonText) throws Exception {
					JSONObject json = new JSONObject(jsonText);
					int flag = 0;
					// With no flag the reply yields 0 and nothing is parsed. msg is read as text
					// and parsed as a JSON array. Entries are appended only when flag is 1 and the
					// array is non-empty. For example, flag 1 with two messages adds two entries,
					// caches them and sends one refresh, while flag 0 leaves the list untouched.
					if (!json.isNull("flag")) {
						flag = json.getInt("flag");

						JSONArray jsonarray = new JSONArray(json
								.getString("msg"));
						if (flag == 1 && jsonarray.length() > 0) {
							for (int i = 0; i < jsonarray.length(); i++) {
								json = jsonarray.getJSONObject(i);
								PushEntryData e = new PushEntryData();
								e.id=json.getInt("id");
								e.content=json.getString("content");
								// url stays null when the key is missing or JSON null; getView
								// then hides the row's arrow.
								if (!json.isNull("url")) {
									e.url = json.getString("url");
								}
								e.date=json.getString("time");
								list.add(e);
							}
							// The whole list is cached, so the error path can show the last
							// successful fetch.
							FileCache.getInstance().put("push", list, true);
							handle.sendEmptyMessage(1);
						}

					}
					return flag;
				}
			};
			sAction.addJsonParam("AccountID", "1260");
			sAction.addJsonParam("UUID", androidId);
			sAction.addJsonParam("PhoneType", 1);
			sAction.addJsonParam("IP", "");
			sAction.setActionListener(new SoapAction.ActionListener<Integer>() {

				@Override
				public void onSucceed(final Integer result) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}

				@Override
				public void onError(final int resultCode) {
					// fall back to the cached messages
					try {
						// If the cache lookup or cast throws, the exception is swallowed, the old
						// list stays and no refresh is sent.
						list = (ArrayList<PushEntryData>) FileCache
								.getInstance().get("push");
						handle.sendEmptyMessage(1);
					} catch (Exception e) {
					}
					
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
			ProtocolManager.getProtocolManager().submitAction(sAction);

			showProgress();
		}

		protected void showProgress() {
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(NotificationActivity.this, null, getString(R.string.loading));
			} else if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			// Closes the dialog after 16 seconds whatever the request's state; errors from dismiss
			// are ignored.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}, 16000);
		}

		@Override
		public int getCount() {
			// list can be null after the error path swaps in the cached value, so that case counts
			// as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entry; rows reach their entry through the view
			// tag.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.list_push_item,
					null);
			PushEntryData e = list.get(position);
			((TextView) view.findViewById(R.id.title)).setText(e.content);
			((TextView) view.findViewById(R.id.snipping)).setText(e.date);
			view.setTag(e);
			// Only links longer than five characters make the row clickable. A six-character url
			// gets the listener, while "abc" or no url hides the arrow instead.
			if (e.url != null && e.url.length()>5) {
				view.setOnClickListener(itemClickListener);
			} else {
				view.findViewById(R.id.right_arrow).setVisibility(View.INVISIBLE);
			}
			return view;
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushEntryData e = (PushEntryData) v.getTag();
				
				SoapAction<Integer> sAction = new SoapAction<Integer>(
						SoapAction.ACTION_TYPE.ACTION_COMMON, "msg_clickurl") {
					@Override
					protected Integer parseJson(String jsonText)
							throws Exception {
						JSONObject json = new JSONObject(jsonText);
						int flag = 0;
						if (!json.isNull("flag")) {
							flag = json.getInt("flag");
						}
						return flag;
					}
				};
				// The click report has no listener, and the link opens without waiting for the
				// report.
				sAction.addJsonParam("AccountID", "1260");
				sAction.addJsonParam("PhoneType", 1);
				sAction.addJsonParam("msgid", e.id);
				ProtocolManager.getProtocolManager().submitAction(sAction);
				
				try {
					if (e.url != null) {
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse(e.url));
						// Any failure to start the view intent, such as no app handling the URI,
						// is swallowed.
						startActivity(intent);
					}
				} catch (Exception ex) {
				}
			}
		};

	}
}
