/*
 * Image view that keeps one Adv record and loads its imageUrl through ImageLoader at the
 * flow_adv_height size; getData returns the last record bound.
 */
package com.jaldevex.wanjuzonghui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.protocol.result.Adv;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;

public class AdvView extends ImageView {

    @SuppressWarnings("unused")
    private static final String TAG = "AdvView";

    private Adv mData;

    public AdvView(Context context) {
        super(context);
    }

    public AdvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindData(Adv data) {
        // A null argument is ignored, so the previous record and image stay in place.
        if (data != null) {
            mData = data;

            int height = getResources().getDimensionPixelSize(R.dimen.flow_adv_height);

            ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(mData.imageUrl, this, height, 0));
        }
    }

    public Adv getData() {
        return mData;
    }

}
