/*
 * Shows the shop screen, which has a horizontal index gallery built from tab item 4 of the
 * application's ModelResult and a shop list fed by an ECInfoListAdatper. When a gallery entry is
 * selected, a "flowcount" record is sent through the shared mCountAction. The list is then cleared
 * and reloaded with that entry's id as its type. onCreate calls initGallery first because
 * initGallery assigns `tab`, which onCreate later reads. The selection listener uses headlineShop,
 * which onCreate creates right after initGallery returns. Tapping a list row opens
 * ECShopsDetailsActivity, and tapping the search box opens SearchActivity.
 */
package com.jaldevex.wanjuzonghui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.adapter.IndexerBarAdapter;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECInfoListAdatper;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECShopsDetailsActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.IndexerBarEntry;
import com.jaldevex.wanjuzonghui.protocol.result.ModelResult;
import com.jaldevex.wanjuzonghui.protocol.result.ShopItem;
import com.jaldevex.wanjuzonghui.protocol.result.TabItem;
import com.jaldevex.wanjuzonghui.widget.IndexBarItemView;
import com.jaldevex.wanjuzonghui.widget.IndexerBarGallery;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ShopActivity extends Activity implements View.OnClickListener {

    private ListView mListView;

    private ECInfoListAdatper headlineShop;
    private IndexerBarGallery indexerBar;
    private IndexerBarAdapter mGalleryAdapter;
    private boolean isFrist = true;

    private TabItem tab;
    /**
     * A single action instance is reused for every upload. parseJson returns the integer "flag"
     * field of the response, so {"flag":1} gives 1.
     */
    private SoapAction<Integer> mCountAction = new SoapAction<Integer>(
            SoapAction.ACTION_TYPE.ACTION_COMMON, "flowcount") {

        @Override
        public Integer parseJson(String json) throws Exception {
            JSONObject result = new JSONObject(json);
            return result.getInt("flag");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_shop);

        findViewById(R.id.title_back).setVisibility(View.GONE);
        findViewById(R.id.search_input).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_title))
                .setText(R.string.shop_text);
        // This must run before the indexBarList check below, because it assigns `tab`, which that
        // check reads.
        initGallery(WiseSiteApplication.getContext().getModelResult());

        headlineShop = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.SHOP_TYPE, this);

        mListView = (ListView) this.findViewById(R.id.list);
        headlineShop.setListView(mListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int index,
                    long id) {
                // Each row view carries its ShopItem as its tag. A row whose tag is null is
                // ignored, so nothing opens.
                ShopItem item = (ShopItem) v.getTag();
                if (item != null) {
                    Intent i = new Intent(getApplicationContext(),
                            ECShopsDetailsActivity.class);
                    i.putExtra("info.entry", item);
                    startActivity(i);
                }

            }
        });

        // With no index entries there is no gallery and no initial load, so the list stays empty.
        if (tab.indexBarList == null || tab.indexBarList.isEmpty()) {
            return;
        }

        // Stays 0 when tab item 4 has no index entries, so the list loads with type 0.
        int type = 0;
        if (WiseSiteApplication.getContext().getModelResult()
                .getTabItem(4).indexBarList.size() != 0) {
            type = WiseSiteApplication.getContext().getModelResult()
                    .getTabItem(4).indexBarList.get(0).id;
        }

        // The order matters: set the type, reset paging to the first page, then fetch. Loading
        // before the reset would continue from an old page.
        headlineShop.setType(type);
        headlineShop.moveToFristPage();
        headlineShop.loadData();
    }

    /**
     * Stores tab item 4 in `tab`. The gallery is bound only when that tab has index entries;
     * otherwise it is never given an adapter or listener.
     */
    private void initGallery(ModelResult modelResult) {
        tab = modelResult.getTabItem(4);
        if (tab.indexBarList == null || tab.indexBarList.size() == 0) {
            return;
        }
        indexerBar = (IndexerBarGallery) findViewById(R.id.index_gallery);
        indexerBar.setTabId(tab.id);
        mGalleryAdapter = new IndexerBarAdapter(this);
        mGalleryAdapter.setList(tab.indexBarList);
        indexerBar.setAdapter(mGalleryAdapter);
        indexerBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Reports the selection. The entry's type becomes ParentId, its id becomes TitleId
                // and its text becomes TitleName. For example, an entry with type 3, id 12 and
                // text "Toys" sends "3", 12 and "Toys".
                uploadCount(tab.indexBarList.get(position).type + "", tab.indexBarList.get(position).id, tab.indexBarList.get(position).text + "");
                // Old rows are dropped before the new type loads, so items from the previous entry
                // never mix with the new ones.
                headlineShop.removeAll();
                // 改变选中item的文字颜色
                IndexBarItemView iv = indexerBar
                        .getSelected();
                // The previously selected view, if there is one, is reset to white before
                // setSelector marks the new view.
                if (iv != null) {
                    iv.setTextColor(Color.WHITE);
                }
                indexerBar.setSelector(view);
                // The selected view's tag holds its IndexerBarEntry, and that entry's id becomes
                // the list type.
                IndexerBarEntry entry = (IndexerBarEntry) view.getTag();

                headlineShop.setType(entry.id);
                headlineShop.moveToFristPage();
                headlineShop.loadData();

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds all seven parameters to the shared mCountAction and hands it to ProtocolManager.
     * PhoneType is always 1 and IpAddress and areaname are always empty. createdate is the current
     * local time in the pattern below.
     */
    public void uploadCount(String parentId, int titleId, String titleName) {
        mCountAction.addJsonParam("ParentId", parentId);
        mCountAction.addJsonParam("TitleId", titleId);
        mCountAction.addJsonParam("TitleName", titleName);
        mCountAction.addJsonParam("PhoneType", 1);
        mCountAction.addJsonParam("IpAddress", "");
        mCountAction.addJsonParam("areaname", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 小写的mm表示的是分钟
        mCountAction.addJsonParam("createdate", sdf.format(new Date()));
        ProtocolManager.getProtocolManager().submitAction(mCountAction);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_input:
            Intent i = new Intent(getApplicationContext(), SearchActivity.class);
            // Search type 1 tells SearchActivity that the search started from the shop screen.
            i.putExtra("intent.search.type", 1);
            startActivity(i);
            break;

        }

    }

}
