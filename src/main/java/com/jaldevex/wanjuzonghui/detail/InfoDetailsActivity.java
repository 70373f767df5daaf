/*
 * Shows one info item received as the serializable extra "info.entry": its title, a subtitle built
 * from date and source, and its content with <p> tags removed. Media type "0" or "1" shows the
 * item image, while "2" shows a play button and, when present, a video thumbnail. Tapping an image
 * opens its locally cached file in an image viewer. Tapping the play button builds a video-files
 * query URL and runs GetVideoInfoTask. Tapping the comment field hides share and collect and shows
 * submit, and Back or a submitted comment restores them. Commenting, collecting and submitting
 * read login state from DataCache under "isLogined" and broadcast "sw.login" when it is absent.
 */
package com.jaldevex.wanjuzonghui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECDetailCommentActivity;
import com.jaldevex.wanjuzonghui.protocol.action.GetVideoInfoTask;
import com.jaldevex.wanjuzonghui.protocol.result.InfoItem;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;
import com.jaldevex.wanjuzonghui.utils.CollectorUtils;
import com.jaldevex.wanjuzonghui.utils.CommentUtils;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;

public class InfoDetailsActivity extends Activity implements View.OnClickListener{
	private InfoItem mItem;
	
	private View shareBnt;
	private View collectBnt;
	private View submitBnt;
	private TextView commentText;

	private Button btn_play;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_details_activity);
		findViewById(R.id.title_back).setOnClickListener(InfoDetailsActivity.this);
		findViewById(R.id.activity_title_comment).setOnClickListener(InfoDetailsActivity.this);
		
		shareBnt = findViewById(R.id.share_img);
		shareBnt.setOnClickListener(InfoDetailsActivity.this);
		collectBnt = findViewById(R.id.collect_img);
		collectBnt.setOnClickListener(InfoDetailsActivity.this);
		submitBnt = findViewById(R.id.sub_comment_bnt);
		submitBnt.setOnClickListener(InfoDetailsActivity.this);
		
		commentText = (TextView) findViewById(R.id.info_comment);
		commentText.setOnClickListener(InfoDetailsActivity.this);
		
		mItem = (InfoItem) getIntent().getSerializableExtra("info.entry");
		bindData(mItem);
	}
	
	private void bindData(final InfoItem item) {
		
		btn_play = (Button) findViewById(R.id.infodetail_btn_play);
		
		ImageView icon = (ImageView) findViewById(R.id.info_icon);
		// Media type is compared as a string; any value other than "0", "1" or "2" shows neither
		// image nor play button.
		if(item.getMediaType().equals("0")) {
			doShowImg(item, icon);
			
		}else if(item.getMediaType().equals("1")) {//纯图片类型
			doShowImg(item, icon);
			
		}else if(item.getMediaType().equals("2")) {//视频
			btn_play.setVisibility(View.VISIBLE);
			// The play button is shown even when there is no thumbnail URL; only the image is
			// skipped.
			if(item.getVideoImgUrl()!=null) {
				measureSize(icon);
				icon.setVisibility(View.VISIBLE);
				final ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.DisplayImage(new ImageLoader.Imager(item.getVideoImgUrl(), icon));
				icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// getImgPath gives the local file the loader saved for this URL, which is
						// handed to any app that can view images.
						intent.setDataAndType(Uri.fromFile(imageLoader.getImgPath(item.getVideoImgUrl())), "image/*");
						startActivity(intent);
					}
				});
			}
			
			//播放优酷的视频，通过视频ID获取视频地址
			btn_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					parseVideoUrl(item.getVideoId());
				}
			});
			
		}
		
		((TextView) findViewById(R.id.info_title)).setText(item.tilte);
		((TextView) findViewById(R.id.info_sub_title)).setText(getString(R.string.info_detail_subtitle,
				item.date, item.source));
		((TextView) findViewById(R.id.info_content)).setText(
				item.content.replace("<p>", "").replace("</p>", ""));
	}
	
	private void doShowImg(final InfoItem item, ImageView icon) {
		// URLs of five characters or fewer are treated as missing, and the image view keeps its
		// layout visibility.
		if (item.iconURL != null && item.iconURL.length() > 5) {
			measureSize(icon);
			icon.setVisibility(View.VISIBLE);
			
			final ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.DisplayImage(new ImageLoader.Imager(item.iconURL, icon));
			icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(imageLoader.getImgPath(item.iconURL)), "image/*");
					startActivity(intent);
				}
			});
		}
	}
	
	private void parseVideoUrl(String videoId) {
		// The video id is appended last, after the query built on the youku_api resource.
		String API_INFO =getString(R.string.youku_api) + "v2/videos/files.json?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&type=play&video_id=";
		
		String url = API_INFO + videoId;
		GetVideoInfoTask getVideoInfoTask = new GetVideoInfoTask(this);
		getVideoInfoTask.execute(url);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Runs for every Back key event, down and up, and then falls through to default handling,
		// so Back still closes the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			shareBnt.setVisibility(View.VISIBLE);
			collectBnt.setVisibility(View.VISIBLE);
			submitBnt.setVisibility(View.GONE);
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
			
		case R.id.info_comment:
			// Without a cached login it only broadcasts "sw.login"; with one, the toolbar switches
			// to comment mode.
			if(DataCache.getInstance().get("isLogined") == null) {
				Intent intent = new Intent("sw.login");
				sendBroadcast(intent);
				
			}else{
				shareBnt.setVisibility(View.GONE);
				collectBnt.setVisibility(View.GONE);
				submitBnt.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.share_img:
			final int MAX_COUNT = 80;
			i.setClass(InfoDetailsActivity.this, DetailShareActivity.class);
			i.putExtra("intent.title.s", mItem.tilte);
			// Passes at most the first 80 characters, e.g. 200 characters become 80 and 50 stay
			// whole; tags are stripped later by DetailShareActivity.
			i.putExtra("intent.content.s", mItem.content.substring(0, mItem.content.length()>MAX_COUNT?MAX_COUNT:mItem.content.length()));
			i.putExtra("intent.image.s", mItem.iconURL);
			startActivity(i);
			break;

		case R.id.collect_img:
			if(mItem != null) {
				LoginResult result = (LoginResult) DataCache.getInstance().get("isLogined");
				if(result == null) {
					Intent intent = new Intent("sw.login");
					sendBroadcast(intent);
					// Unlike the comment cases, collecting without a login also closes this screen
					// after the broadcast.
					finish();
				}else{
					// The 3 here matches the info.type extra and the uploadComment argument used
					// for this item.
					CollectorUtils.getInstance().uploadData(new CollectorUtils.UploadData(mItem.id, 3, result.id, 0), InfoDetailsActivity.this);
				}
			}
			
			break;

		case R.id.activity_title_comment:
			i.setClass(InfoDetailsActivity.this, ECDetailCommentActivity.class);
			i.putExtra("info.entry", mItem.id);
			i.putExtra("info.type", 3);
			i.putExtra("intent.title", mItem.tilte);
			i.putExtra(
					"intent.subtitle",
					getString(R.string.info_detail_subtitle,
							mItem.date, mItem.source));
			startActivity(i);
			break;

		case R.id.sub_comment_bnt:
			// Submits whatever is in the comment field, including empty text, then clears it and
			// restores share and collect.
			LoginResult result = (LoginResult) DataCache.getInstance().get("isLogined");
			if(result == null) {
				Intent intent = new Intent("sw.login");
				sendBroadcast(intent);
			}else{
				CommentUtils.getInstance().uploadComment(
						new CommentUtils.CommentUploadData(mItem.id, result.id, result.userName, commentText.getText().toString()), 3, null, InfoDetailsActivity.this);
				shareBnt.setVisibility(View.VISIBLE);
				collectBnt.setVisibility(View.VISIBLE);
				submitBnt.setVisibility(View.GONE);
				commentText.setText("");

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				// Hides the keyboard using the window token of the view that currently has focus.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sizes the view to the screen width minus a margin, keeping a 4:3 ratio.
	 * @param v
	 */
	public void measureSize(View v){
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = screenWidth - 100;
		// For example, a 1080-pixel screen gives width 980 and height 980 * 60 / 80 = 735.
		lp.height = lp.width * 60 / 80;//4∶3 = 80∶60
		v.requestLayout();
	}
}
