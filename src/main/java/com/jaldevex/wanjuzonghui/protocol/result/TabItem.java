/*
 * Builds one column from server JSON: required id, title, type and location, plus an optional list
 * of menu entries sorted by type and an optional list of shortcut entries.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import android.util.Log;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目
 */
public class TabItem extends SoapItem
{
    /**
     * 分类id
     */
    public int id;
    
    /**
     * 序号
     */
    public int location;

    /**
     * 分类标题
     */
	public String title;
	
	/**
	 * 行业版分类
	 */
	public int type;
	
	public List<IndexerBarEntry> indexBarList;

    /**
     * 快捷图标列表
     */
    public List<ShutcutEntry> shotcutList;

    public TabItem(JSONObject node)
    {
        super(node);
    }

    @Override
    public void parse(JSONObject node) throws JSONException
    {
        id = node.getInt("id");
        title = node.getString("title");
        type = node.getInt("type");
        location = node.getInt("location");
        // Any failure while reading "menus" is swallowed, so indexBarList may end up empty, partly
        // filled or unsorted, while parsing goes on to the shortcuts.
        try{
        	if(!node.isNull("menus")){
        		indexBarList = new ArrayList<IndexerBarEntry>();
        		JSONArray menus = new JSONArray(node.getString("menus"));
        		for(int i = 0; i < menus.length(); i++){
        			IndexerBarEntry entry = new IndexerBarEntry(menus.getJSONObject(i));
        			indexBarList.add(entry);
        			Log.d("行业版", entry.text);
        		}
        		// Sorts ascending by type, e.g. types 3, 1, 2 become 1, 2, 3; Collections.sort is
        		// stable, so entries with equal type keep the server's order.
        		Collections.sort(indexBarList, new Comparator<IndexerBarEntry>(){
        			@Override
        			public int compare(IndexerBarEntry left, IndexerBarEntry right){
        				return left.type - right.type;
        			}
        		});
        	}
        }catch(Exception e){
        }

        // Unlike menus, a failure here propagates as JSONException to the caller.
        if (!node.isNull("shortcuts"))
        {
            shotcutList = new ArrayList<ShutcutEntry>();
            JSONArray jShotcuts = node.getJSONArray("shortcuts");
            for (int i = 0; i < jShotcuts.length(); ++i)
            {
                ShutcutEntry item = new ShutcutEntry(jShotcuts
                        .getJSONObject(i));
                shotcutList.add(item);
            }
        }
    }
}
