/*
 * Base for themed home screens. initUI wires up whichever of these views the subclass layout
 * contains, checking each one for null. It binds the index bar to the headline and info lists, and
 * cycles the small ad every six seconds on a CycledThread that posts each change to the UI thread.
 * Button clicks go either to fixed actions or to a broadcast named by the view's String tag.
 * Subclasses call initUI after setting their layout and can add shortcuts by overriding
 * initShortcut.
 */
package com.jaldevex.wanjuzonghui.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.adapter.IndexerBarAdapter;
import com.jaldevex.wanjuzonghui.detail.InfoDetailsActivity;
import com.jaldevex.wanjuzonghui.protocol.result.Adv;
import com.jaldevex.wanjuzonghui.protocol.result.HomeResult;
import com.jaldevex.wanjuzonghui.protocol.result.InfoItem;
import com.jaldevex.wanjuzonghui.protocol.result.ModelResult;
import com.jaldevex.wanjuzonghui.protocol.result.TabItem;
import com.jaldevex.wanjuzonghui.utils.CycledThread;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECInfoListAdatper;
import com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.WebViewActivity;
import com.jaldevex.wanjuzonghui.widget.IndexerBarGallery;

import java.util.List;

/**
 * 行业版首页的基类：首页栏目的索引栏（头条和资讯列表）、小广告轮播和快捷入口。
 * 布局里带 tag 的按钮发出 tag 所写的 sw.* 广播，由 MainIndexActivity 切换标签页。
 */
public class ThemeBaseActivity extends Activity implements View.OnClickListener {

	protected TabItem mTabItem;
	protected IndexerBarGallery indexerBar;

	private CycledThread mSlidAdvThread;
	private List<Adv> advs;
	private int index;
	private View smallAd;

	protected void initUI(ModelResult mr) {
		mTabItem = mr.getTabItem(1);
		indexerBar = (IndexerBarGallery) findViewById(R.id.index_gallery);
		// selectPosition(0) comes last, after the tab id, the headline and info lists, and the
		// adapter have been given to the bar.
		if (indexerBar != null && mTabItem.indexBarList != null) {
			IndexerBarAdapter adapter = new IndexerBarAdapter(this);
			adapter.setList(mTabItem.indexBarList);
			indexerBar.setTabId(mTabItem.id);
			indexerBar.setHeadline(findViewById(R.id.headline_list));
			indexerBar.setOther((ListView) findViewById(R.id.info_list));
			indexerBar.setAdapter(adapter);
			indexerBar.selectPosition(0);
		}
		HomeResult home = WiseSiteApplication.getContext().getHomeResult();
		smallAd = findViewById(R.id.adv_small);
		// The ad view is shown and the timer started only when the cached home page has at least
		// one ad. The slide runnable depends on this, because it takes index modulo advs.size().
		if (smallAd != null && home != null && home.getPage() != null && !home.getPage().getAdvs().isEmpty()) {
			advs = home.getPage().getAdvs();
			smallAd.setVisibility(View.VISIBLE);
			smallAd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the ad currently shown. It stays null until the slide runnable
					// has run once, so a tap before then does nothing.
					Adv adv = (Adv) v.getTag();
					if (adv != null) {
						Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
						i.putExtra("url", adv.url);
						i.putExtra("title", adv.title);
						startActivity(i);
					}
				}
			});
			startAutoSlidAdv();
		}
		// Any of these views may be missing from a given layout, so each one is looked up and
		// wired only when present.
		for (int id : new int[] { R.id.close_adv_small, R.id.search_input, R.id.login_btn }) {
			if (findViewById(id) != null) {
				findViewById(id).setOnClickListener(this);
			}
		}
		ViewGroup buttons = (ViewGroup) findViewById(R.id.theme_buttons);
		// Every child of theme_buttons goes to onClick, where a String tag names the broadcast to
		// send.
		for (int i = 0; buttons != null && i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).setOnClickListener(this);
		}
		initShortcut(mr);
	}

	protected void initShortcut(ModelResult result) {
	}

	/**
	 * 头条：索引栏选中的头条栏目的资讯列表
	 */
	public void loadHeadlineDate() {
		ECInfoListAdatper headline = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.INFO_HEADLINE_TYPE, this);
		headline.setListView((ListView) findViewById(R.id.headline_list));
		// Takes whichever entry the index bar has selected, so initUI must have set up the bar
		// first.
		headline.setTypeId(indexerBar.getSelectEntry().id);
		headline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), InfoDetailsActivity.class);
				i.putExtra("info.entry", (InfoItem) v.getTag());
				startActivity(i);
			}
		});
		headline.loadData();
	}

	protected void startAutoSlidAdv() {
		// The null check stops a second call from starting another thread; stopAutoSlidAdv clears
		// the field so the slide can be started again.
		if (mSlidAdvThread == null) {
			mSlidAdvThread = new CycledThread(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// index only grows, and the modulo maps it onto the list: with 3 ads,
							// ticks 0, 1, 2, 3 show ads 0, 1, 2, 0.
							Adv adv = advs.get(index++ % advs.size());
							// An ad whose image did not load keeps the previous background but
							// still becomes the tap target.
							if (adv.bitmap != null) {
								smallAd.setBackgroundDrawable(adv.bitmap);
							}
							smallAd.setTag(adv);
						}
					});
				}
			}, 6000);
			mSlidAdvThread.start();
		}
	}

	protected void stopAutoSlidAdv() {
		if (mSlidAdvThread != null) {
			mSlidAdvThread.stop();
			mSlidAdvThread = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the slide thread so it does not keep scheduling updates for a closed screen.
		stopAutoSlidAdv();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close_adv_small) {
			findViewById(R.id.adv_small).setVisibility(View.GONE);
			// Once the ad is hidden, its slide thread is stopped as well.
			stopAutoSlidAdv();
		} else if (v.getId() == R.id.search_input) {
			startActivity(new Intent(getApplicationContext(), SearchActivity.class));
		} else if (v.getTag() instanceof String) {
			// Any other view, login_btn included, acts only if its tag is a String, which is sent
			// as a broadcast action.
			sendBroadcast(new Intent((String) v.getTag()));
		}
	}
}
