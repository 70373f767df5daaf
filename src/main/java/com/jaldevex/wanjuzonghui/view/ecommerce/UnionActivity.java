/*
 * Shows the union page with its title set from a string resource, and closes the screen when the
 * back view is tapped.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;

/**
 * 加盟
 */
public class UnionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_more_union);
        ((TextView)findViewById(R.id.ec_title)).setText(R.string.union);
        // Tapping back only finishes this activity, returning to whichever screen started it.
        findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
