/*
 * Shows the topic section of the application's home result as a gallery of theme images, with the
 * current theme's name and position above it. The home result is read from the application object
 * in onCreate; when it is null no adapter or listener is set and the screen stays empty. Selecting
 * an item updates the title and counter, clicking one opens the detail screen with that item's
 * extras, and the search title view opens the search screen.
 */
package com.jaldevex.wanjuzonghui.view.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.protocol.result.HomeResult;
import com.jaldevex.wanjuzonghui.protocol.result.TopicItem;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.Util;
import com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity;
import com.jaldevex.wanjuzonghui.widget.TopicThemeGallery;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends Activity implements View.OnClickListener{
	/**
	 * Gallery of theme images; assigned only when a home result exists.
	 */
	protected TopicThemeGallery gallery;
	private HomeResult home;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_main_home);
		home = WiseSiteApplication.getContext().getHomeResult();
		if (home!=null){
		    init();
		}
	}
	
	private void init(){
	    findViewById(R.id.title_search).setOnClickListener(this);
		gallery = (TopicThemeGallery)this.findViewById(R.id.gallery);
		TopicAdapter adapter = new TopicAdapter(this, home.getTopic().getInfos());
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                TopicItem topic = home.getTopic().getInfos().get(pos);
                // An empty theme name leaves the previous title in place.
                if(!Util.isEmpty(topic.getTheme_name())){
                    ((TextView)findViewById(R.id.topic_title)).setText(topic.getTheme_name());
                }
                // The counter is one-based: the first of 5 items shows "1/5".
                String num = new StringBuilder().append(pos + 1).append("/").append(home.getTopic().getInfos().size()).toString();
                ((TextView)findViewById(R.id.topic_cur_num)).setText(num);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                TopicItem item = home.getTopic().getInfos().get(pos);
                Intent intent = new Intent(TopicActivity.this,TopicDetailActivity.class);
                // These extra keys are the ones TopicDetailActivity.init reads back.
                intent.putExtra("topicId", item.getId());
                intent.putExtra("mapping",item.getMapping());
                intent.putExtra("themeName",item.getTheme_name());
                startActivity(intent);
            }
        });
	}
	
	/**
	 * Adapter over the topic items; an item's id is simply its position.
	 */
	class TopicAdapter extends BaseAdapter {
        private List<TopicItem> items;
        private Context context;

        public TopicAdapter(Context context, ArrayList<TopicItem> items) {
            this.items = items;
            this.context = context;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new item view is inflated on every call and the recycled view v is not reused; the
         * image is loaded only when the item has a theme image.
         */
        public View getView(final int position, View v, ViewGroup parent) {
            TopicItem item = items.get(position);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.topic_gallery_item, null);
            ImageView mainImage = (ImageView)view.findViewById(R.id.topic_image);
            if(!Util.isEmpty(item.getTheme_img())){
                ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.getTheme_img(),mainImage));
            }
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.title_search:
                Intent intent = new Intent(this,SearchActivity.class);
                startActivity(intent);
            break;
        }
    }
}
