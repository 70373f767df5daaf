/*
 * Drives the location tab end to end under Robolectric. A simulated GPS fix that carries a city
 * extra is fed to the location service before the main activity launches. The test then checks the
 * located city and its categories, walks the city picker, opens one category's shop list and taps
 * the delayed small ad. Each test gets its own server from Host.startServer before it runs, and
 * the server is stopped after it, so screens that load over the network have data only between
 * those calls. The second test opens the shop list directly, with an intent carrying the extras it
 * reads.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import static com.jaldevex.wanjuzonghui.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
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

import java.util.List;

import server.StandInServer;

/** The LBS tab of the e-commerce shell: located city, categories, city picker, shops near the user, small ad. */
@RunWith(RobolectricTestRunner.class)
public class LbsTest
{
	private StandInServer server;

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

	@Test
	public void theUserPicksACityAndSeesItsShopsOfACategoryByDistanceAndOpensTheSmallAd()
	{
		// The user stands 334 m south of a Guangzhou baby shop.
		LocationManager lm = (LocationManager) WiseSiteApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.1291);
		here.setLongitude(113.3245);
		here.setTime(System.currentTimeMillis());
		// The city name travels in the fix's extras, not in the coordinates, and the first wait
		// below requires that name on the tab.
		Bundle city = new Bundle();
		city.putString("city", "广州市");
		here.setExtras(city);
		// The fix is simulated before the launch, so it is already there when the first screen
		// comes up.
		shadowOf(lm).simulateLocation(here);
		// With theme "5" the launch must reach ECMainContainerActivity, and the next wait allows
		// start-up 15 s for it.
		WiseSiteApplication.getContext().setWiseTheme("5");
		Host.launch(MainIndexActivity.class, null);
		assertTrue(Host.waitFor(() -> Host.top instanceof ECMainContainerActivity, 15000));
		Activity shell = Host.top;
		shell.findViewById(R.id.tab_lbs).performClick();
		// Host.shown gives the activity displayed inside the shell's tab, which holds the LBS
		// views; the check polls until the city and the categories have loaded.
		Activity lbs = Host.shown(shell);
		assertTrue(Host.waitFor(() -> Host.texts(lbs.getWindow().getDecorView()).containsAll(
				List.of("广州市", "玩具店", "母婴店", "宝宝用品一站买齐", "游乐场")), 5000));

		lbs.findViewById(R.id.select_city).performClick();
		assertTrue(Host.waitFor(() -> Host.top instanceof LbsAreaActivity
				&& Host.texts(Host.top.findViewById(R.id.province_list)).contains("广东省"), 5000));
		Activity area = Host.top;
		tap((ListView) area.findViewById(R.id.province_list), "广东省");
		// This uses equals, not contains: the province must offer exactly these two cities, in
		// this order.
		assertTrue(Host.waitFor(() -> Host.texts(area.findViewById(R.id.city_list)).equals(List.of("广州市", "深圳市")), 5000));
		tap((ListView) area.findViewById(R.id.city_list), "广州市");
		// Choosing a city closes the picker and returns to the shell.
		assertTrue(Host.waitFor(() -> Host.top == shell, 3000));
		// opened again and left without a choice, the picker keeps the city chosen before
		lbs.findViewById(R.id.select_city).performClick();
		assertTrue(Host.waitFor(() -> Host.top instanceof LbsAreaActivity, 5000));
		// Clicking R.id.main leaves the picker without a choice, and the shell must come back on
		// top.
		Host.top.findViewById(R.id.main).performClick();
		assertTrue(Host.waitFor(() -> Host.top == shell, 3000));

		tap((ListView) lbs.findViewById(R.id.listview), "母婴店");
		assertTrue(Host.waitFor(() -> Host.top instanceof LbsShopsActivity
				&& Host.texts(Host.top.findViewById(R.id.listview)).contains("贝贝母婴"), 5000));
		// The whole row in order: name, phone, address, label, then the distance in metres with
		// one decimal.
		assertEquals(List.of("贝贝母婴", "020-65123456", "广州市天河区天河路 208 号", "距离：", "334.0m"),
				Host.texts(Host.top.findViewById(R.id.listview)));
		assertEquals("母婴店", ((TextView) Host.top.findViewById(R.id.ec_title)).getText().toString());
		Host.top.findViewById(R.id.ec_back).performClick();
		assertTrue(Host.waitFor(() -> Host.top == shell, 3000));

		// The small ad slides in after six seconds and opens its page.
		assertTrue(Host.waitFor(() -> lbs.findViewById(R.id.adv_small).getTag() != null, 8000));
		lbs.findViewById(R.id.adv_small).performClick();
		assertTrue(Host.waitFor(() -> Host.top instanceof WebViewActivity, 3000));
		assertEquals(lbs.getString(R.string.server_url) + "page/lbs1", Host.top.getIntent().getStringExtra("url"));
	}

	@Test
	public void distancesUpToFiftyKilometresShowInKilometresAndFartherAsMoreThanFifty()
	{
		Intent shops = new Intent().putExtra("cityId", "440300").putExtra("cityName", "玩具店").putExtra("lbsTypeId", 71)
				.putExtra("latitude", 22.5431).putExtra("longitude", 114.49);
		Activity a = Host.launch(LbsShopsActivity.class, shops);
		// Ten texts are two shops of five texts each: name, phone, address, label and distance.
		assertTrue(Host.waitFor(() -> Host.texts(a.findViewById(R.id.listview)).size() == 10, 5000));
		List<String> rows = Host.texts(a.findViewById(R.id.listview));
		// Indices 0 and 4 are the first shop's name and distance, and 5 and 9 are the second's;
		// under 50 km the distance is in kilometres with three decimals, while a farther shop
		// reads >50km.
		assertEquals(List.of("童趣屋", "44.376km"), List.of(rows.get(0), rows.get(4)));
		assertEquals(List.of("宝贝乐玩具城", ">50km"), List.of(rows.get(5), rows.get(9)));
	}
}
