/*
 * Shows one information item: a title, a date and source line, body text with paragraph tags
 * stripped, and either an image or a video thumbnail with a play button. The item comes from the
 * "info.entry" serializable extra. If that extra is absent, the "intent.id" extra is sent as a
 * one-element "subjectid" array in a "getmessinfo" request, and the first item returned is bound.
 * The title-bar buttons open the comment screen or the share screen, or upload a collect record.
 * Each of them does nothing while mItem is still null, for example before that fetch completes.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.detail.DetailShareActivity;
import com.jaldevex.wanjuzonghui.protocol.action.GetVideoInfoTask;
import com.jaldevex.wanjuzonghui.protocol.action.InfoListAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.InfoItem;
import com.jaldevex.wanjuzonghui.protocol.result.InfoItemsResult;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;
import com.jaldevex.wanjuzonghui.utils.CollectorUtils;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;

import org.json.JSONArray;

public class ECInfoDetailsActivity extends Activity implements View.OnClickListener {
	/**
	 * Null until it is passed in or fetched. The click handlers read it for the id, title, content
	 * and icon.
	 */
	private InfoItem mItem;
	private Button btn_play;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_info_details_activity);
		findViewById(R.id.ec_back).setOnClickListener(this);
		((TextView) findViewById(R.id.ec_title)).setText(R.string.detail);
		findViewById(R.id.title_comment).setOnClickListener(this);
		findViewById(R.id.title_share).setOnClickListener(this);
		findViewById(R.id.title_collect).setOnClickListener(this);
		mItem = (InfoItem) getIntent().getSerializableExtra("info.entry");
		if(mItem == null){
			// If this extra is missing too, -1 is still sent as the subject id.
			int id = getIntent().getIntExtra("intent.id", -1);
			JSONArray ids = new JSONArray();
			ids.put(id);
			InfoListAction action = new InfoListAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"getmessinfo");
			action.addJsonParam("subjectid", ids);
			action.moveToFristPage();
			action.setActionListener(new SoapAction.ActionListener<InfoItemsResult>() {

				@Override
				public void onSucceed(InfoItemsResult result) {
					// Only the first result is used. An empty list gets the same toast as a
					// request error, and nothing is bound.
					if(result.list.size()>0){
						mItem = result.list.get(0);
						bindData(mItem);
					}else{
						Toast.makeText(ECInfoDetailsActivity.this, "没有找到资讯",Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onError(int resultCode) {
					Toast.makeText(ECInfoDetailsActivity.this, "没有找到资讯",Toast.LENGTH_SHORT).show();				
				}
			});
			ProtocolManager.getProtocolManager().submitAction(action);
		}else{
			bindData(mItem);
		}
	}

	private void bindData(final InfoItem item) {
		btn_play=(Button)findViewById(R.id.ec_infodetail_btn_play);
		
		// Media types "0" and "1" take the same image path, and "2" takes the video path. For any
		// other value, no image is shown and the play button keeps its layout visibility, but the
		// text fields below are still filled.
		if(item.getMediaType().equals("0")){
			doShowImg(item);
		}else if(item.getMediaType().equals("1")){
			doShowImg(item);
		}else if(item.getMediaType().equals("2")){
			btn_play.setVisibility(View.VISIBLE);
			// Only a null check applies here, unlike the length check used for iconURL.
			if(item.getVideoImgUrl()!=null){
				ImageView icon = (ImageView) findViewById(R.id.info_icon);
				measureSize(icon);
		
				icon.setVisibility(View.VISIBLE);
				final ImageLoader  imageLoader= ImageLoader.getInstance();
				imageLoader.DisplayImage(new ImageLoader.Imager(
						item.getVideoImgUrl(), icon));
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent("android.intent.action.VIEW");
						it.setDataAndType(Uri.fromFile(imageLoader.getImgPath(item.getVideoImgUrl())),
								"image/*");
						startActivity(it);
					}
				});
			}
			btn_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parseVideoUrl(item.getVideoId());
				}
			});
		}
		((TextView) findViewById(R.id.info_title)).setText(item.tilte);
		((TextView) findViewById(R.id.info_sub_title)).setText(getString(
				R.string.info_detail_subtitle, item.date, item.source));
		((TextView) findViewById(R.id.info_content)).setText(item.content
				.replace("<p>", "").replace("</p>", ""));
		
	}
 //显示图片的代码公用
	private void doShowImg(final InfoItem item){
		btn_play.setVisibility(View.GONE);
		// A URL of five characters or fewer is treated as no image. In that case the icon view
		// keeps its layout visibility and gets no click handler.
		if (item.iconURL != null && item.iconURL.length() > 5) {
			ImageView icon = (ImageView) findViewById(R.id.info_icon);
			measureSize(icon);
	
			icon.setVisibility(View.VISIBLE);
			final ImageLoader  imageLoader= ImageLoader.getInstance();
			imageLoader.DisplayImage(new ImageLoader.Imager(
					item.iconURL, icon));
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent("android.intent.action.VIEW");
					it.setDataAndType(Uri.fromFile(imageLoader.getImgPath(item.iconURL)),
							"image/*");
					startActivity(it);
				}
			});
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		event.getKeyCode();
		return super.dispatchKeyEvent(event);
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// When no user is cached, a "sw.login" broadcast is sent. When a user is logged in, this
		// case does nothing.
		case R.id.info_comment:
			LoginResult lr = (LoginResult) DataCache.getInstance().get(
					"isLogined");
			if (null == lr)
				sendBroadcast(new Intent("sw.login"));
			break;
		case R.id.ec_back:
			finish();
			break;
		case R.id.title_comment:
			if (null == mItem)
				break;
			intent.setClass(this, ECDetailCommentActivity.class);
			intent.putExtra("info.entry", mItem.id);
			// Type 3 is passed to the comment screen, which uses it as the list and upload type.
			// The collect upload below uses the same value.
			intent.putExtra("info.type", 3);
			intent.putExtra("intent.title",mItem.tilte);
			intent.putExtra("intent.subtitle", getString(R.string.info_detail_subtitle, mItem.date, mItem.source));
			startActivity(intent);
			break;
		case R.id.title_share:
			if (null == mItem)
				break;
			// The shared content is cut to at most 80 characters. For example, a 200-character
			// body sends its first 80 characters, and a 50-character body is sent whole.
			final int maxContentLength = 80;
			intent.setClass(this, DetailShareActivity.class);
			intent.putExtra("intent.title.s",mItem.tilte);
			intent.putExtra("intent.content.s", 
					mItem.content.substring(0,mItem.content.length() > maxContentLength?maxContentLength:mItem.content.length()));
			intent.putExtra("intent.image.s", mItem.iconURL);
			startActivity(intent);
			break;
		case R.id.title_collect:
			if (null != mItem) {
				LoginResult _lr = (LoginResult) DataCache.getInstance().get(
						"isLogined");
				// Without a cached login the login screen opens and nothing is uploaded.
				if (null == _lr) {
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
					break;
				}
				// The collect record carries the item id, type 3, the user id and 0. The result is
				// handled by CollectorUtils with this activity as context.
				CollectorUtils.getInstance().uploadData(
						new CollectorUtils.UploadData(mItem.id,
								3, _lr.id, 0),
						this);
			}
			break;

		default:
			break;

		}

	}

	/**
	 * Sizes the view to the screen width minus 100 px, with a height of three quarters of that
	 * width, using integer math. For example, a 1080 px screen gives 980 × 735.
	 */
	public void measureSize(View v) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = (screenWidth - 100);
		lp.height = (lp.width * 60 / 80);
		v.requestLayout();
	}
	/**
	 * Builds the request URL from the api string resource, a fixed files.json path and query, and
	 * the video id appended at the end. GetVideoInfoTask then runs asynchronously with this
	 * activity.
	 */
	private void parseVideoUrl(String vid) {
		String tempUrl = getString(R.string.youku_api) + "v2/videos/files.json?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&type=play&video_id=";
		GetVideoInfoTask getVideoInfoTask = new GetVideoInfoTask(this);
		getVideoInfoTask.execute(tempUrl+vid);
	}
}
