/*
 * Builds a serializable model of one home-page section from a JSON object: scalar fields plus four
 * lists filled from the "menus", "shortcuts", "pic" and "Info" arrays. Menus form a tree, since
 * each MenuItem parses its own "sub" array recursively, and findIndexById at either level finds a
 * direct child by id. A shortcut may carry a Mapping with an integer key list. Each "pic" entry
 * becomes an Adv whose drawable is set when the image loader returns a bitmap for its URL. Missing
 * keys fall back to org.json defaults, so absent arrays leave their lists empty rather than null.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jaldevex.wanjuzonghui.protocol.result.Adv;
import com.jaldevex.wanjuzonghui.protocol.result.TopicItem;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeItem implements Serializable{
	private static final long serialVersionUID = -173403905962992017L;

	private int id;
	private String title;
	private String location;
	private String type;
	/**
	 * Lists start empty, so parsing JSON without the matching array still yields non-null lists
	 * until a setter replaces them.
	 */
	private ArrayList<MenuItem> menus = new ArrayList<MenuItem>();
	private ArrayList<ShortcutItem> shortcuts = new ArrayList<ShortcutItem>();
	private ArrayList<TopicItem> infos = new ArrayList<TopicItem>();
	private ArrayList<Adv> advs = new ArrayList<Adv>(); 

	public HomeItem() {
	}

	/**
	 * Missing scalar keys become 0 or "" through optInt and optString. Two keys differ from their
	 * field names: advs come from "pic" and infos from "Info".
	 */
	public HomeItem(JSONObject json) {
		this.id = json.optInt("id");
		this.title = json.optString("title");
		this.location = json.optString("location");
		this.type = json.optString("type");
		JSONArray m = json.optJSONArray("menus");
		if (m != null) {
			for (int i=0; i<m.length(); ++i) {
				MenuItem item = new MenuItem(m.optJSONObject(i));
				this.menus.add(item);
			}
		}

		JSONArray s = json.optJSONArray("shortcuts");
		if (s != null) {
			for (int i=0; i<s.length(); ++i) {
				this.shortcuts.add(new ShortcutItem(s.optJSONObject(i)));
			}
		}
		
		JSONArray pics = json.optJSONArray("pic");
		if (pics != null) {
			for (int i=0; i<pics.length(); ++i) {
				JSONObject o = pics.optJSONObject(i);
				// Each entry maps "id", "url" and "pic" onto the Adv, so the image URL is read
				// from the entry's "pic" key while "url" goes to adv.url.
				Adv adv = new Adv();
				adv.id = o.optInt("id");
				adv.url = o.optString("url");
				adv.imageUrl = o.optString("pic");
				// The bitmap is requested once, during parsing; when the loader returns null the
				// Adv gets no drawable and only its imageUrl is set.
				Bitmap bmp = ImageLoader.getInstance().getBitmap(new ImageLoader.Imager(adv.imageUrl, null));
				if (bmp != null)
				{
					adv.bitmap = new BitmapDrawable(bmp);
				}
				advs.add(adv);
			}
		}
		JSONArray n = json.optJSONArray("Info");
		if (n != null)
		{
			for (int i = 0; i < n.length(); ++i) {
				TopicItem item = new TopicItem(n.optJSONObject(i));
				infos.add(item);
			}
		}
	}
	
	public ArrayList<TopicItem> getInfos() {
		return infos;
	}

	public void setInfos(ArrayList<TopicItem> infos) {
		this.infos = infos;
	}

	/**
	 * Linear scan of the top-level menus only, returning the first position whose id matches, or
	 * -1. For menus with ids [5, 9, 9], id 9 gives 1 and id 7 gives -1; sub-menus are not
	 * searched.
	 */
	public int findIndexById(int id) {
		int index = -1;
		for (int i=0; i<menus.size(); ++i) {
			if (id == menus.get(i).getId()) {
				index = i;
				break;
			}
		}
		return index;
	}
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns "" instead of null, which occurs for an instance built with the no-arg constructor
	 * or given a null title through setTitle.
	 */
	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<MenuItem> getMenus() {
		return menus;
	}

	public void setMenus(ArrayList<MenuItem> menus) {
		this.menus = menus;
	}

	public ArrayList<ShortcutItem> getShortcuts() {
		return shortcuts;
	}

	public void setShortcuts(ArrayList<ShortcutItem> shortcuts) {
		this.shortcuts = shortcuts;
	}
	
	public ArrayList<Adv> getAdvs() {
		return advs;
	}
	
	public void setAdvs(ArrayList<Adv> advs) {
		this.advs = advs;
	}

	/**
	 * One menu node; sub holds its children, parsed recursively from "sub", so the JSON nesting
	 * depth sets the tree depth.
	 */
	public class MenuItem implements Serializable{
		private static final long serialVersionUID = -173403905962992017L;

		private int id;
		private String title;
		private String subTitle;
		private String parentId;
		private int type;
		private String pic;
		private ArrayList<MenuItem> sub = new ArrayList<MenuItem>();

		public MenuItem() {
		}

		public MenuItem(JSONObject json) {
			this.id = json.optInt("id");
			this.title = json.optString("title");
			this.subTitle = json.optString("subtitle");
			this.pic = json.optString("pic");
			this.type = json.optInt("type");
			this.parentId = json.optString("parent_id");
			JSONArray s = json.optJSONArray("sub");
			if (s != null) {
				for (int i=0; i<s.length(); ++i) {
					MenuItem item = new MenuItem(s.optJSONObject(i));
					this.sub.add(item);
				}
			}
		}

		/**
		 * Same first-match search as HomeItem.findIndexById, but over this node's direct children
		 * in sub.
		 */
		public int findIndexById(int id) {
			int index = -1;
			for (int i=0; i<sub.size(); ++i) {
				if (id == sub.get(i).getId()) {
					index = i;
					break;
				}
			}
			return index;
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public int getType() {
			return type;
		}

		public String getPic() {
			return pic;
		}

		public ArrayList<MenuItem> getSub() {
			return sub;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public void setSub(ArrayList<MenuItem> sub) {
			this.sub = sub;
		}

		public String getParentId() {
			return parentId;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public String getSubTitle() {
			return subTitle;
		}

		public void setSubTitle(String subTitle) {
			this.subTitle = subTitle;
		}
	}

	public class ShortcutItem implements Serializable{
		private static final long serialVersionUID = -173403905962992017L;

		private String title;
		private String id;
		private String imageUrl;
		private String type;
		private Mapping mapping;

		/**
		 * Optional part of a shortcut: a numeric key list plus a ceng value, a title and a type.
		 */
		public class Mapping implements Serializable {
			private static final long serialVersionUID = -173403905962992017L;

			private int ceng;
			private String title;
			private String type;
			private ArrayList<Integer> key = new ArrayList<Integer>();

			/**
			 * A null json leaves every field at its default and key empty. Elements of "key" that
			 * are not numbers become 0 through optInt, so ["3","x",7] yields [3, 0, 7].
			 */
			public Mapping(JSONObject json) {
				if (json != null) {
					this.ceng = json.optInt("ceng");
					this.title = json.optString("title");
					this.setType(json.optString("type"));
					JSONArray keys = json.optJSONArray("key");
					if (keys != null) {
						for (int i=0; i<keys.length(); ++i) {
							key.add(keys.optInt(i));
						}
					}
				}
			}

			public int getCeng() {
				return ceng;
			}

			public void setCeng(int ceng) {
				this.ceng = ceng;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public ArrayList<Integer> getKey() {
				return key;
			}

			public void setKey(ArrayList<Integer> key) {
				this.key = key;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}
		}

		public ShortcutItem(JSONObject json) {
			this.id = json.optString("id");
			this.title = json.optString("title");
			this.setType(json.optString("type"));
			this.imageUrl = json.optString("imageUrl");
			// isNull is true for a missing key or a JSON null, so mapping stays null in both
			// cases; if "mapping" holds a non-object value, optJSONObject returns null and an
			// empty Mapping is built.
			if (!json.isNull("mapping")) {
				this.mapping = new Mapping(json.optJSONObject("mapping"));
			}
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public Mapping getMapping() {
			return mapping;
		}

		public void setMapping(Mapping mapping) {
			this.mapping = mapping;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

	}
}
