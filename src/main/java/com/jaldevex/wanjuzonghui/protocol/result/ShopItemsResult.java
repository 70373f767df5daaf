/*
 * Reads a shop list response: when "flag" is 1 it parses the "msg" value as a JSON array and wraps
 * each element in a ShopItem; otherwise list is left unassigned.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopItemsResult extends SoapResult
{
    public List<ShopItem> list;

    @Override
    public void parseData(String response) throws Exception
    {
        JSONObject reader = new JSONObject(response);
        int flag = reader.getInt("flag");
        if (flag == 1)
        {
            JSONArray jsonItemList = new JSONArray(reader.getString("msg"));
            list = new ArrayList<ShopItem>();
            for (int i = 0; i < jsonItemList.length(); ++i)
            {
                // A bad element is still added, since ShopItem's constructor prints its own
                // JSONException.
                ShopItem item = new ShopItem(jsonItemList.getJSONObject(i));
                list.add(item);
            }
        }
    }
}
