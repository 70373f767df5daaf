/*
 * Horizontal gallery of IndexBarItemView tabs that tracks one selected tab, recolours it and
 * uploads a count each time a tab is selected. A tap, or the next selection after toIndex or
 * selectPosition, goes to switchView. For an entry of type -2, switchView shows the headline view;
 * for any other entry, it shows the ListView and reloads the info adapter for that entry's id. The
 * panels only change once setHeadline and setOther have both been called. setTabId supplies the
 * tab id used for the counts.
 */
package com.jaldevex.wanjuzonghui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECInfoListAdatper;
import com.jaldevex.wanjuzonghui.detail.InfoDetailsActivity;
import com.jaldevex.wanjuzonghui.main.ThemeBaseActivity;
import com.jaldevex.wanjuzonghui.protocol.result.IndexerBarEntry;
import com.jaldevex.wanjuzonghui.protocol.result.InfoItem;
import com.jaldevex.wanjuzonghui.utils.CommentUtils;

@SuppressWarnings("deprecation")
public class IndexerBarGallery extends Gallery implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {
    /**
     * True until the first selection callback, which adopts that view as the selected tab without
     * switching content.
     */
    private boolean isFrist = true;
    /**
     * Set by toIndex and selectPosition so that the next selection callback with a view switches
     * content instead of only recolouring.
     */
    private boolean isToIndex = false;

    private ECInfoListAdatper mInfoListAdatper;

    private View headline;
    private ListView other;
    private Context context;

    private int tabId;

    /**
     * The tab currently marked selected; setSelector keeps it in step with the backgrounds.
     */
    private IndexBarItemView mSelectedItem;

    public IndexerBarGallery(Context context) {
        this(context, null);
    }

    public IndexerBarGallery(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    public IndexerBarGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        setOnItemSelectedListener(this);
        setOnItemClickListener(this);

        setUnselectedAlpha(1.1f);

        mInfoListAdatper = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.INFO_TYPE, context);
    }

    public void setTabId(int id) {
        tabId = id;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // With the flag set, this selection is treated like a tap and the flag is cleared.
        // Otherwise the first callback marks its view as selected, and every callback recolours.
        if (view != null) {
            if (isToIndex) {
                isToIndex = false;
                switchView(view);
            } else {
                if (isFrist) {
                    isFrist = false;
                    mSelectedItem = (IndexBarItemView) view;
                    setSelector(view);
                }
                if (view instanceof IndexBarItemView) {
                    if (((IndexBarItemView) view).isHeadline()) {
                        ((IndexBarItemView) view).setTextColor(getResources().getColor(R.color.header_text_color));
                    } else {
                        mSelectedItem.setTextColor(getResources().getColor(R.color.selector_text_color));
                    }
                }
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        int keyCode;
        if (e2.getX() > e1.getX()) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }

        onKeyDown(keyCode, null);

        return true;
    }

    /**
     * Clears the old tab's background, marks the new one and recolours it. The view must be an
     * IndexBarItemView whose tag is an IndexerBarEntry, because its id and text go to the count
     * upload.
     */
    public void setSelector(View view) {

        if (mSelectedItem != null)
            mSelectedItem.setSelect(false);
        ((IndexBarItemView) view).setSelect(true);
        mSelectedItem = (IndexBarItemView) view;

        if (mSelectedItem.isHeadline()) {
            mSelectedItem.setTextColor(getResources().getColor(R.color.header_text_color));
        } else {
            mSelectedItem.setTextColor(getResources().getColor(R.color.selector_text_color));
        }
        IndexerBarEntry entry = (IndexerBarEntry) view.getTag();

        // 上传对应统计数据信息
        CommentUtils.getInstance().uploadCount(tabId, entry.id, entry.text);
    }

    public void setHeadline(View view) {
        headline = view;
    }

    public void setOther(ListView listView) {
        other = listView;
        // Tapping a list row opens InfoDetailsActivity with that row's tagged InfoItem under
        // "info.entry".
        other.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                InfoItem entry = (InfoItem) v.getTag();
                Intent i = new Intent(getContext().getApplicationContext(), InfoDetailsActivity.class);
                i.putExtra("info.entry", entry);
                getContext().startActivity(i);
            }
        });
        // The info adapter fills this list when switchView loads data.
        mInfoListAdatper.setListView(listView);
    }

    public IndexerBarEntry getSelectEntry() {
        // A tab has to be selected first, because the tag is read from mSelectedItem.
        return (IndexerBarEntry) mSelectedItem.getTag();
    }

    public IndexBarItemView getSelected() {
        return mSelectedItem;
    }

    /**
     * Both this and selectPosition set the flag, so the next selection callback switches content;
     * this one returns its argument unchanged.
     */
    public int toIndex(int index) {
        setSelection(index);
        isToIndex = true;
        return index;
    }

    public void selectPosition(int i) {
        isToIndex = true;
        setSelection(i);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The previous tab goes back to white before switchView applies the colour for the newly
        // selected tab.
        if (mSelectedItem != null)
            mSelectedItem.setTextColor(Color.WHITE);
        switchView(view);
    }

    private void switchView(View view) {
        if (view instanceof IndexBarItemView) {
            setSelector(view);
            IndexerBarEntry entry = (IndexerBarEntry) view.getTag();
            if (null != headline && null != other) {
                // Type -2 marks the headline entry. It shows the headline panel, hides the list,
                // asks the host activity to load headline data and broadcasts "hide.gallery", so
                // the context must be a ThemeBaseActivity.
                if (entry.type == -2) {
                    headline.setVisibility(View.VISIBLE);
                    other.setVisibility(View.GONE);

                    ((IndexBarItemView) view).setTextColor(0xFFC3FF4E);
                    ((ThemeBaseActivity)getContext()).loadHeadlineDate();
                    Intent hideIntent = new Intent("hide.gallery");
                    context.sendBroadcast(hideIntent);
                } else {
                    headline.setVisibility(View.GONE);
                    other.setVisibility(View.VISIBLE);
                    // The list is pointed at the chosen entry's id before the page is reset and
                    // the data is loaded.
                    mInfoListAdatper.setTypeId(entry.id);
                    mInfoListAdatper.moveToFristPage(); // 切换类型从首页开始
                    mInfoListAdatper.loadData();
                }
            }
        }

    }
}
