/*
 * Drives a paged list screen that shows either news-style info items or shop items, picking one of
 * two remote list actions from the item type fixed at construction. Paging, request parameters and
 * loading all go to whichever action was built, and every such method checks the type first.
 * loadData submits that action and, on success, replaces or appends the list and caches the
 * result; on error it replays the cached result for full reloads. When attached to a
 * PullRefenceList, pull-to-refresh reloads from the first page and the footer click appends the
 * next page.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.adapter.ArrayListAdapter;
import com.jaldevex.wanjuzonghui.protocol.action.InfoListAction;
import com.jaldevex.wanjuzonghui.protocol.action.ShopListAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.InfoItem;
import com.jaldevex.wanjuzonghui.protocol.result.InfoItemsResult;
import com.jaldevex.wanjuzonghui.protocol.result.ShopItem;
import com.jaldevex.wanjuzonghui.protocol.result.ShopItemsResult;
import com.jaldevex.wanjuzonghui.utils.FileCache;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.Log;
import com.jaldevex.wanjuzonghui.utils.Util;
import com.jaldevex.wanjuzonghui.widget.PullRefenceList;

/**
 * Adapter whose row layout, action and cache keys all follow the ITEM_TYPE given to the
 * constructor; that type has no setter, so it holds for the adapter's lifetime.
 */
public class ECInfoListAdatper extends ArrayListAdapter {

    /**
     * Built only for the two info types and left null otherwise; mShopAction is its counterpart
     * for the two shop types.
     */
    private InfoListAction mInfoAction;
    private ShopListAction mShopAction;
    private ITEM_TYPE type;


    public void setmSizeCallback(SearchActivity.SizeCallback mSizeCallback) {
        this.mSizeCallback = mSizeCallback;
    }

    /**
     * Receives the row count of each successful result, which is the page size when appending
     * rather than the running total.
     */
    private SearchActivity.SizeCallback mSizeCallback;

    private boolean theme4Home;

    /**
     * Uses the fixed method strings "getmessinfo" for info and "shopinfo" for shop, and rewinds
     * the built action to its first page so the first loadData fetches from the start.
     */
    public ECInfoListAdatper(ITEM_TYPE type, Context context) {
        super(context);
        this.type = type;
        if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
            mInfoAction = new InfoListAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
                    "getmessinfo");
            mInfoAction.moveToFristPage();
        } else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
            mShopAction = new ShopListAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
                    "shopinfo");
            mShopAction.moveToFristPage();
        }

    }

    public ECInfoListAdatper(ITEM_TYPE type, Context context, String method) {
        super(context);
        this.type = type;
        if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
            mInfoAction = new InfoListAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
                    method);
            mInfoAction.moveToFristPage();
        } else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
            mShopAction = new ShopListAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
                    method);
        }


    }

    /**
     * Adds a request parameter to the active action; the info cache key reads the "mtype"
     * parameter and the shop cache key reads "type", so both must be set before loading if cached
     * fallbacks are to match.
     */
    public void addJsonParam(String param, Object val) {
        if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE)
            mInfoAction.addJsonParam(param, val);
        else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE)
            mShopAction.addJsonParam(param, val);
    }

    /**
     * Only advances the action's page; the caller must then call loadData(true) so the new rows
     * are appended instead of replacing the list.
     */
    @Override
    public void moveToNextPage() {
        if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE)
            mInfoAction.moveToNextPage();
        else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE)
            mShopAction.moveToNextPage();
    }

    @Override
    public void moveToFristPage() {
        if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE)
            mInfoAction.moveToFristPage();
        else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE)
            mShopAction.moveToFristPage();
    }

    public void setTypeId(int typeId) {

        if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE)
            mInfoAction.setTypeId(typeId);
        else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE)
            mShopAction.setTypeId(typeId);
    }

    /**
     * Despite the name, this sets the "type" request parameter and leaves the adapter's ITEM_TYPE
     * untouched.
     */
    public void setType(int t) {
        if (this.type == ITEM_TYPE.INFO_TYPE || this.type == ITEM_TYPE.INFO_HEADLINE_TYPE)
            mInfoAction.addJsonParam("type", t);
        else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE)
            mShopAction.addJsonParam("type", t);
    }

    /**
     * Each row is inflated fresh by infoView or shopView, so the incoming convertView is never
     * reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE)
            convertView = infoView(position, convertView);
        else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE)
            convertView = shopView(position, convertView);

        // The same listener is shared by every row; each row's tag holds its item, so the listener
        // can recover which item was tapped from the view it receives.
        if (mOnClickListener != null)
            convertView.setOnClickListener(mOnClickListener);

        return convertView;
    }


    /**
     * Calls mShopAction directly without the type check the other methods use.
     */
    public void setKeyword(String keyword) {
        mShopAction.setKeyword(keyword);
    }

    /**
     * Both INFO types share InfoListAction and the info row, and both SHOP types share
     * ShopListAction and the shop row; the headline variants differ only in loadData, by cache key
     * and, for info, by resizing the list.
     */
    public static enum ITEM_TYPE {
        INFO_TYPE, INFO_HEADLINE_TYPE, SHOP_HEADLINE_TYPE, SHOP_TYPE
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    private View.OnClickListener mOnClickListener;

    /**
     * Builds a shop row from the ShopItem at position; the list must hold ShopItem objects or the
     * cast fails.
     */
    private View shopView(int position, View convertView) {
        convertView = inflater.inflate(R.layout.ec_shop_list_item, null);
        ShopItem item = (ShopItem) mList.get(position);
        convertView.setTag(item);
        ImageView iconImage = (ImageView) convertView
                .findViewById(R.id.shop_icon);
        ImageView vip = (ImageView) convertView.findViewById(R.id.vip_icon);
        // URLs of five characters or fewer, including empty ones, count as absent and fall back to
        // the default shop drawable.
        if (item.logoImageUrl != null && item.logoImageUrl.length() > 5) {
            ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.logoImageUrl, iconImage));
        } else {
            iconImage.setImageResource(R.drawable.shop_default);
            iconImage.invalidate();
        }
        Util.measureSize(inflater.getContext(), iconImage);

        // Levels 2, 3 and 4 map to silver, golden and diamond badges; any other level leaves the
        // badge background as the layout inflated it.
        if (item.level == 2) {
            vip.setBackgroundResource(R.drawable.ec_shop_silver);
        } else if (item.level == 3) {
            vip.setBackgroundResource(R.drawable.ec_shop_golden);
        } else if (item.level == 4) {
            vip.setBackgroundResource(R.drawable.ec_shop_diamond);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(item.shopName);

        TextView text = (TextView) convertView.findViewById(R.id.phone);
        text.setText(item.phone);

        text = (TextView) convertView.findViewById(R.id.addr);
        text.setText(item.address);

        return convertView;
    }

    /**
     * Builds an info row from the InfoItem at position, choosing the icon source by media type.
     */
    private View infoView(int position, View convertView) {
        convertView = inflater.inflate(R.layout.ec_info_list_item, null);
        InfoItem item = (InfoItem) mList.get(position);
        convertView.setTag(item);
        ImageView iconImage = (ImageView) convertView
                .findViewById(R.id.icon_image);
        // Types "0" and "1" are handled identically from iconURL; type "2" takes its picture from
        // the video image URL and skips the size call; any other type leaves the icon as inflated.
        if (item.getMediaType().equals("0")) {
            if (item.iconURL != null && item.iconURL.length() > 5) {
                ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.iconURL, iconImage));
            } else {
                iconImage.setImageResource(R.drawable.info_default);
            }
            Util.measureSize(inflater.getContext(), iconImage);
        } else if (item.getMediaType().equals("1")) {
            if (item.iconURL != null && item.iconURL.length() > 5) {
                ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.iconURL, iconImage));
            } else {
                iconImage.setImageResource(R.drawable.info_default);
            }
            Util.measureSize(inflater.getContext(), iconImage);
        } else if (item.getMediaType().equals("2")) {
            if (item.getVideoImgUrl() != null && item.getVideoImgUrl().length() > 5) {
                ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.getVideoImgUrl(), iconImage));
            } else {
                iconImage.setImageResource(R.drawable.info_default);
            }

        }

        // The headline marker is set both ways on every row so its visibility always matches the
        // item's headed flag.
        if (item.headed)
            convertView.findViewById(R.id.headline).setVisibility(View.VISIBLE);
        else
            convertView.findViewById(R.id.headline).setVisibility(View.GONE);

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(item.tilte);

        TextView info = (TextView) convertView.findViewById(R.id.info);
        info.setText(item.snipe);

        TextView date = (TextView) convertView.findViewById(R.id.date);
        date.setText(item.date);

        return convertView;
    }


    /**
     * Binds this adapter to the list and, for a PullRefenceList, wires refresh and footer paging
     * to this adapter's own loading methods.
     */
    @Override
    public void setListView(ListView listView) {
        super.setListView(listView);
        mListView.setAdapter(this);
        if (mListView instanceof PullRefenceList) {
            PullRefenceList pullRefenceList = ((PullRefenceList) mListView);
            pullRefenceList
                    .setonRefreshListener(new PullRefenceList.OnRefreshListener() {

                        // Clears the rows and rewinds paging before the replacing load, so the
                        // refreshed list starts again from page one.
                        public void onRefresh() {
                            removeAll();
                            moveToFristPage();
                            ((PullRefenceList) mListView).hiddenFoot();
                            loadData();
                        }
                    });
            pullRefenceList
                    .setFootOnClickListener(new View.OnClickListener() {

                        // Advances one page and appends; repeated taps keep moving the page
                        // forward, one request each.
                        public void onClick(View v) {
                            moveToNextPage();
                            loadData(true);
                        }
                    });
        }

    }

    public void loadData() {
        loadData(false);
    }

    /**
     * With add false the result replaces the list and is cached; with add true it is appended and
     * not cached. The listener is set again on every call, so the latest call's add flag decides
     * how the next response is applied.
     */
    public void loadData(boolean add) {
        showProgress();
        if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
            mInfoAction
                    .setActionListener(new SoapAction.ActionListener<InfoItemsResult>() {
                        public void onSucceed(InfoItemsResult result) {
                            if (result != null && result.list != null) {
                                if (add) {
                                    addItems(result.list);
                                } else {
                                    setList(result.list);
                                    // Only full reloads are cached, keyed by the current "mtype"
                                    // parameter, so the fallback in onError returns the first page
                                    // for that filter.
                                    FileCache.getInstance().put("info_" + mInfoAction.getJsonParam("mtype"), result, true);
                                }
                                // Headline results are also cached under a separate key regardless
                                // of add.
                                if (ITEM_TYPE.INFO_HEADLINE_TYPE == type) {
                                    FileCache.getInstance().put("headline_info", result, true);
                                    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                                    // Example on a 1080-pixel-wide display: (1080 - 18) / 4 = 265,
                                    // then 265 * 60 / 80 = 198 with integer division, so five rows
                                    // give a height of (198 + 10) * 5 = 1040.
                                    int size = (wm.getDefaultDisplay().getWidth() - 18) / 4;
                                    size = size * 60 / 80;
                                    // Stretch the list so every headline row is shown without scrolling
                                    ViewGroup.LayoutParams plp = mListView.getLayoutParams();
                                    plp.height = (size + 10) * (result.list.size());
                                    mListView.requestLayout();
                                }
                                refenceComplete(result.list);
                                if (mSizeCallback != null)
                                    mSizeCallback.backSize(result.list.size());
                            } else {
                                refenceComplete(null);
                            }
                        }

                        public void onError(int code) {
                            Log.w("InfoListAction", "resultCode" + code);
                            // On failure of a full reload, the last result cached under the same
                            // "info_" key is replayed through onSucceed, so a cached list still
                            // shows. A failed next page, or nothing cached, gives onSucceed null,
                            // and it only reports completion.
                            onSucceed(add ? null : (InfoItemsResult) FileCache.getInstance().get(
                                    "info_" + mInfoAction.getJsonParam("mtype")));
                            refenceComplete(null);
                        }

                    });
            ProtocolManager.getProtocolManager().submitAction(mInfoAction);
        } else if (type == ITEM_TYPE.SHOP_TYPE || type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {

            mShopAction.setActionListener(new SoapAction.ActionListener<ShopItemsResult>() {
                @Override
                public void onSucceed(ShopItemsResult result) {
                    // A null shop result is ignored here, with no completion call; a non-null one
                    // completes with its list even if that list is null.
                    if (result != null) {
                        if (add) {
                            addItems(result.list);
                        } else {
                            setList(result.list);
                            // Headline shop data is cached under one fixed key, while other shop
                            // lists are cached per "type" parameter value.
                            if (type == ITEM_TYPE.SHOP_HEADLINE_TYPE)
                                FileCache.getInstance().put("shop_HEADLINE", result, true);
                            else
                                FileCache.getInstance().put("shop_" + mShopAction.getJsonParam("type"), result, true);
                        }
                        refenceComplete(result.list);
                        // Unlike the info branch, the callback is skipped when the result carries
                        // no list.
                        if (mSizeCallback != null && result.list != null)
                            mSizeCallback.backSize(result.list.size());
                    }
                }

                public void onError(int code) {
                    Log.w("ShopItemsResult", "resultCode" + code);
                    // Mirrors the info fallback: full reloads replay the cached shop result under
                    // the same key the success path wrote, and page appends pass null.
                    if (type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
                        onSucceed(add ? null : (ShopItemsResult) FileCache.getInstance().get("shop_HEADLINE"));
                    } else {
                        // Any exception thrown while replaying the cached result, such as a failed
                        // cast or an error inside onSucceed, is logged and dropped so the
                        // completion call below still runs.
                        try {
                            onSucceed(add ? null : (ShopItemsResult) FileCache.getInstance().get("shop_" + mShopAction.getJsonParam("type")));
                        } catch (Exception e) {
                            Log.w("InfoListAdatper", "", e);
                        }
                    }
                    refenceComplete(null);
                }
            });
            // The request runs through the shared ProtocolManager, and the listener set above
            // receives either onSucceed or onError for it.
            ProtocolManager.getProtocolManager().submitAction(mShopAction);
        }
    }

    public boolean isTheme4Home() {
        return theme4Home;
    }

    public void setTheme4Home(boolean theme4Home) {
        this.theme4Home = theme4Home;
    }
}
