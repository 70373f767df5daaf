/*
 * Parses one built "gettype" reply twice, through ModelAction, whose parse stores the model under
 * its cache key, and through HomeAction, whose result is stored by hand the way the shells do. A
 * second FileCache then reads both back, standing for a later process that has only what is on
 * disk. The assertions reach into nested menus, shortcuts, pictures and infos to show the whole
 * tree survives the round trip.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import static org.junit.Assert.assertEquals;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.HomeResult;
import com.jaldevex.wanjuzonghui.protocol.result.ModelResult;
import com.jaldevex.wanjuzonghui.utils.FileCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "gettype" reply that ModelAction caches, and the HomeResult the shells cache, are read back
 * from disk by a later start (a new FileCache) when the server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest
{
	/**
	 * A section template with single quotes for readability: %d id, %s title, %d location, plus
	 * one each of menu, sub item, shortcut, picture and info.
	 */
	private static final String SECTION = "{'id':%d,'title':'%s','location':%d,'type':0,"
			+ "'menus':[{'id':7,'title':'头条','type':-2,'sub':[{'id':8,'title':'子类'}]}],"
			+ "'shortcuts':[{'id':1,'title':'快捷','imageUrl':'','mapping':{'type':'news','key':[7]}}],"
			+ "'pic':[{'id':3,'url':'u','pic':''}],'Info':[{'id':5,'theme_name':'专题'}]}";
	/**
	 * The page section gets id 1 at location 1 and the news section id 2 at location 6; the quotes
	 * are swapped for double quotes to make valid JSON.
	 */
	private static final String GETTYPE = ("{'flag':1,'msg':{'page':" + String.format(SECTION, 1, "首页", 1)
			+ ",'news':" + String.format(SECTION, 2, "资讯", 6) + "}}").replace('\'', '"');

	@Test
	public void gettypeRepliesOutliveTheProcess() throws Exception
	{
		new ModelAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype").parseJson(GETTYPE);
		HomeResult home = new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype").parseJson(GETTYPE);
		FileCache.getInstance().put(HomeAction.CACHE_KEY, home, true);

		// A new instance cannot share memory with the first, so both reads below come from disk.
		FileCache later = new FileCache();
		ModelResult model = (ModelResult) later.get(ModelAction.CACHE_KEY);
		// Tab items are keyed by location, so 1 gives the page section and 6 the news section.
		assertEquals("首页", model.getTabItem(1).title);
		assertEquals(-2, model.getTabItem(6).indexBarList.get(0).type);
		assertEquals("快捷", model.getTabItem(1).shotcutList.get(0).title);
		home = (HomeResult) later.get(HomeAction.CACHE_KEY);
		assertEquals("资讯", home.getNews().getTitle());
		assertEquals(8, home.getNews().getMenus().get(0).getSub().get(0).getId());
		assertEquals("news", home.getPage().getShortcuts().get(0).getMapping().getType());
		assertEquals("u", home.getPage().getAdvs().get(0).url);
		assertEquals("专题", home.getPage().getInfos().get(0).getTheme_name());
	}
}
