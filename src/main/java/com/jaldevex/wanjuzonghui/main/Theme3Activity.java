/*
 * Shows a theme page with layout main_content_3. It broadcasts "hide.tabs" and hides the gallery.
 * It also wires the "buy" button to broadcast "sw.product". Content comes from initUI, which runs
 * right away when the ModelResult exists or later from an observer once the model is ready.
 */
package com.jaldevex.wanjuzonghui.main;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.protocol.result.ModelResult;

public class Theme3Activity extends ThemeBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_content_3);
		Intent i = new Intent("hide.tabs");
		sendBroadcast(i);
		findViewById(R.id.gallery).setVisibility(View.GONE);
		// The buy button only sends a broadcast. Whatever receives "sw.product" decides what
		// happens next.
		findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("sw.product");
				sendBroadcast(intent);
			}
		});
		ModelResult mr = WiseSiteApplication.getContext().getModelResult();
		if (mr != null) {
			initUI(mr);
		} else {
			// The observer uses Theme1Activity's class name as its key and reads the model again
			// in onChanged.
			WiseSiteApplication.getContext().setOnModelReady(
					Theme1Activity.class.getName(), new DataSetObserver() {
						@Override
						public void onChanged() {
							ModelResult mr = WiseSiteApplication.getContext()
									.getModelResult();
							initUI(mr);
						}
					});
		}

	}
}
