/*
 * Exercises the search screen: switching the search type through the dialog behind mult_button,
 * keyword searches against the server, the saved-keyword suggestions under the field, and opening
 * a result. The helpers share the search field and may only run after a test has set it. type
 * fills the focused keyword field, search types and then clicks the button, polling the result
 * list for an expected text, and pickType taps a row of the latest alert dialog. Each test starts
 * and stops its own server.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.Host;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.main.MainIndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import server.StandInServer;

/** Keyword search: its types, the keyword history and opening a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
	private StandInServer server;
	/**
	 * Each test sets this before it calls any helper, and all helpers read their views from it.
	 */
	private Activity search;

	@Before
	public void startServer() throws Exception
	{
		server = Host.startServer();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	private void pickType(int which)
	{
		search.findViewById(R.id.mult_button).performClick();
		ListView types = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Taps the dialog row at the given index: row 0 is the initial 产品 type, row 1 gives 商铺,
		// and row 2 gives buy requests, as the tests' labels and results show.
		types.performItemClick(types.getChildAt(which), which, which);
	}

	/** Types the keyword into the focused field, as the user does, and shows what the list holds then. */
	private List<String> type(String keyword)
	{
		EditText field = (EditText) search.findViewById(R.id.keyword);
		// Focus is set before the text changes, matching real input, because the suggestions are
		// read right after the change.
		shadowOf(search).setCurrentFocus(field);
		field.setText(keyword);
		// The suggestion list is read after a short pause rather than polled, so an empty list is
		// a valid answer.
		Host.pause(100);
		return Host.texts(search.findViewById(R.id.keys_list));
	}

	private List<String> search(String keyword, String expected)
	{
		type(keyword);
		search.findViewById(R.id.search_button).performClick();
		View list = search.findViewById(R.id.list);
		// The expected text doubles as the failure message.
		assertTrue(expected, Host.waitFor(() -> Host.texts(list).contains(expected), 5000));
		return Host.texts(list);
	}

	@Test
	public void theUserSearchesEachTypeFromHomeAndOpensABuyRequest()
	{
		WiseSiteApplication.getContext().setWiseTheme("5");
		Host.launch(MainIndexActivity.class, null);
		assertTrue(Host.waitFor(() -> Host.shown(Host.top) instanceof HomeActivity, 15000));
		Host.shown(Host.top).findViewById(R.id.title_search).performClick();
		assertTrue(Host.waitFor(() -> Host.top instanceof SearchActivity, 3000));
		search = Host.top;
		assertEquals("产品", ((TextView) search.findViewById(R.id.mult_button)).getText().toString());
		// A product result yields name, description, price and the 更多 footer.
		assertEquals(List.of("彩色磁力片 64片", "强磁吸附，可拼出立体城堡和小车。", "158.00", "更多"), search("磁力片", "彩色磁力片 64片"));
		pickType(1);
		assertEquals("商铺", ((TextView) search.findViewById(R.id.mult_button)).getText().toString());
		assertEquals("极速模型", search("模型", "极速模型").get(0));
		pickType(2);
		ListView list = (ListView) search.findViewById(R.id.list);
		assertEquals(List.of("寻遥控模型代理商", "华南地区招代理，提供样品和培训。", "更多"), search("遥控", "寻遥控模型代理商"));
		// Position 1 is the first result, because position 0 is the pull header (compare the count
		// of 2 in the third test).
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(Host.waitFor(() -> Host.top instanceof ECSupplyDetailsActivity, 3000));
		assertEquals("寻遥控模型代理商", ((TextView) Host.top.findViewById(R.id.supply_details_title)).getText().toString());
	}

	@Test
	public void typingSuggestsSavedKeywordsWhichSearchOnTapAndCanBeDeleted()
	{
		search = Host.launch(SearchActivity.class, null);
		search("磁力片", "彩色磁力片 64片");
		search("拼图", "恐龙世界拼图 100片");
		// Only the saved keyword that starts with 磁 is offered, with its delete label; 拼图 does not
		// match.
		assertEquals(List.of("磁力片", "删除"), type("磁"));
		ListView keys = (ListView) search.findViewById(R.id.keys_list);
		keys.getChildAt(0).performClick();
		assertTrue(Host.waitFor(() -> Host.texts(search.findViewById(R.id.list)).contains("彩色磁力片 64片"), 5000));
		// Tapping a suggestion runs its search and hides the suggestion list.
		assertEquals(View.GONE, keys.getVisibility());
		type("拼");
		keys.getChildAt(0).findViewById(R.id.tab_del).performClick();
		// After the delete, the 拼 prefix has no suggestion, while 磁力片 is still kept.
		assertEquals(List.of(), type("拼"));
		assertEquals(List.of("磁力片", "删除"), type("磁"));
	}

	@Test
	public void changingTheTypeDropsTheOldRowsAndAnEmptyKeywordSearchesNothing()
	{
		search = Host.launch(SearchActivity.class, null);
		search("磁力片", "彩色磁力片 64片");
		pickType(1);
		ListView list = (ListView) search.findViewById(R.id.list);
		assertEquals(2, list.getCount()); // only the pull header and the "more" footer
		assertFalse("the old type's next page is not offered", Host.texts(list).contains("更多"));
		type("");
		search.findViewById(R.id.search_button).performClick();
		// A fixed pause, since nothing is expected to arrive: the list must still hold only the
		// header and footer, and stay visible.
		Host.pause(500);
		assertEquals(2, list.getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
