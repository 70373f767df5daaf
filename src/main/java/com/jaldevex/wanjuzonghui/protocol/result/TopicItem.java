/*
 * Holds one topic pushed by the server, with its content, images, owner, ordering fields and an
 * optional nested Mapping read from "mapping". Every key is read with opt methods, so missing keys
 * give 0 or an empty string instead of an exception. A second constructor builds an item carrying
 * only an id, without running parse.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicItem extends SoapItem {
	private static final long serialVersionUID = 9146101764115051924L;
	/** ID */
	private int id;
	/** 主题内容 */
	private String intheme_content;
	/** 主题名称 */
	private String theme_name;
	/** 主题页上图片 */
	private String theme_img;
	/** 主题用户ID */
	private int account_id;
	/** 内容上图片 */
	private String intheme_img;
	/** 推送信息实体类 */
	private Mapping mapping;
	/** 添加时间 */
	private String add_time;
	/** 等级 */
	private int cid;
	/** 父级栏目id */
	private int parent_id;
	/** 推送顺序显示 */
	private int display_order;

	public TopicItem(JSONObject node) {
		super(node);
	}

	/**
	 * Every other field keeps its Java default: strings and mapping null, numbers 0.
	 */
	public TopicItem(int id) {
		this.id = id;
	}

	@Override
	public void parse(JSONObject node) throws JSONException {
		id = node.optInt("id");
		intheme_content = node.optString("intheme_content");
		theme_name = node.optString("theme_name");
		theme_img = node.optString("theme_img");
		account_id = node.optInt("account_id");
		intheme_img = node.optString("intheme_img");
		add_time = node.optString("add_time");
		cid = node.optInt("cid");
		parent_id = node.optInt("parent_id");
		display_order = node.optInt("display_order");
		// mapping stays null when the key is absent or JSON null; a non-object value makes
		// optJSONObject return null, so a Mapping is built holding only its empty key list.
		if (!node.isNull("mapping")) {
			mapping = new Mapping(node.optJSONObject("mapping"));
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIntheme_content() {
		return intheme_content;
	}

	public void setIntheme_content(String intheme_content) {
		this.intheme_content = intheme_content;
	}

	public String getTheme_img() {
		return theme_img;
	}

	public void setTheme_img(String theme_img) {
		this.theme_img = theme_img;
	}

	public int getAccount_id() {
		return account_id;
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}

	public String getIntheme_img() {
		return intheme_img;
	}

	public void setIntheme_img(String intheme_img) {
		this.intheme_img = intheme_img;
	}

	public Mapping getMapping() {
		return mapping;
	}

	public void setMapping(Mapping mapping) {
		this.mapping = mapping;
	}

	public String getTheme_name() {
		return theme_name;
	}

	public void setTheme_name(String theme_name) {
		this.theme_name = theme_name;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public int getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(int display_order) {
		this.display_order = display_order;
	}

	/**
	 * Non-static inner class, so each Mapping holds a reference to its enclosing TopicItem.
	 */
	public class Mapping implements Serializable {
		private static final long serialVersionUID = -173403905962992017L;

		private String title;// 标题
		private int ceng;
		private ArrayList<Integer> key = new ArrayList<Integer>();

		private String type;

		/**
		 * A null object returns at once, leaving title and type null, ceng 0 and key empty.
		 */
		public Mapping(JSONObject o) {
			if (o == null)
				return;
			ceng = o.optInt("ceng");
			title = o.optString("title");
			// optString gives an empty string when "type" is missing, so type is set for every
			// non-null object.
			setType(o.optString("type"));
			// Entries are read with optInt, so a non-numeric entry becomes 0: [3,"x",5] gives
			// [3,0,5].
			JSONArray a = o.optJSONArray("key");
			if (a != null) {
				for (int i = 0; i < a.length(); i++)
					key.add(a.optInt(i));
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

		/**
		 * Returns the held list itself, so changes made by the caller show up in this Mapping.
		 */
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

}
