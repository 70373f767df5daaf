/*
 * Single cell of an index bar: a centred TextView inflated from gallery_item, on a background that
 * switches between the normal and selected drawables. Headline cells get a fixed text colour in
 * the constructor and again on every setSelect call.
 */
package com.jaldevex.wanjuzonghui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;

public class IndexBarItemView extends LinearLayout {

    private TextView text;
    private boolean isHeadline;

    public IndexBarItemView(Context context , boolean isHeadline) {
        super(context);
        setGravity(Gravity.CENTER);
        text = (TextView) inflate(context , R.layout.gallery_item, null);
        this.isHeadline = isHeadline;
        if (isHeadline) {
            text.setTextColor(0xFFC3FF4E);
        }
        
        addView(text);
        setBackgroundResource(R.drawable.index_normal_bg);
    }
    
    public void setTextColor(int color){
        text.setTextColor(color);
    }
    
    public void setText(String tx) {
        text.setText(tx);
    }

    public void setSelect(boolean selected) {
        // Headline cells get their fixed colour back on each selection change, which overrides any
        // colour set earlier through setTextColor.
        if (isHeadline) {
            text.setTextColor(0xFFC3FF4E);
        }
        if(selected)
            setBackgroundResource(R.drawable.index_selected_bg);
        else
            setBackgroundResource(R.drawable.index_normal_bg);
    }

    public boolean isHeadline() {
        return isHeadline;
    }

    /**
     * Only the flag changes here; the headline colour is applied at the next setSelect call.
     */
    public void setHeadline(boolean isHeadline) {
        this.isHeadline = isHeadline;
    }

}
