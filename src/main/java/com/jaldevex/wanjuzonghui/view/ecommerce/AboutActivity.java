package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;

/**
 * The "about us" page of both more screens. Started with "isInMain" it is the content of
 * MainIndexActivity's more tab, where it has no back button (finishing a tab's child would close
 * the app).
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_about);
		View back = findViewById(R.id.ec_back);
		if (getIntent().getBooleanExtra("isInMain", false)) {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			back.setVisibility(View.INVISIBLE);
		} else {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		try {
			// If this lookup fails, the version text stays as the layout sets it.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
