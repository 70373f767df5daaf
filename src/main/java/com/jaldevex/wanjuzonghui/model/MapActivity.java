/*
 * Shows a single place on a Baidu map. onCreate makes sure the application's map manager exists
 * before the layout with the MapView is inflated. It then centres the map on the coordinates from
 * the intent and fills in the name and address labels. The shared manager is resumed and paused
 * together with this screen.
 */
package com.jaldevex.wanjuzonghui.model;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;

/**
 * A shop on the map: the point of the "info.lat"/"intent.lon" extras at the map's centre, with the
 * "intent.title" name (in the "intent.titlecolor" colour) and the "intent.addr" address under it.
 */
public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done before setContentView so the manager exists when the layout's MapView is created.
		if (WiseSiteApplication.getContext().getBMapMan() == null) {
			WiseSiteApplication.getContext().initMapManager();
		}
		setContentView(R.layout.map_activity);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		double lat = getIntent().getDoubleExtra("info.lat", 0);
		double lon = getIntent().getDoubleExtra("intent.lon", 0);
		((MapView) findViewById(R.id.map_view)).setCenter(new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6)));
		TextView name = (TextView) findViewById(R.id.map_name);
		name.setText(getIntent().getStringExtra("intent.title"));
		String color = getIntent().getStringExtra("intent.titlecolor");
		// Without a colour extra the layout's own text colour stays; parseColor accepts forms such
		// as "#RRGGBB".
		if (color != null) {
			name.setTextColor(Color.parseColor(color));
		}
		((TextView) findViewById(R.id.map_addr)).setText(getIntent().getStringExtra("intent.addr"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		WiseSiteApplication.getContext().resumeMapMan();
	}

	@Override
	protected void onPause() {
		WiseSiteApplication.getContext().pauseMapMan();
		super.onPause();
	}
}
