/*
 * Stand-in for the app's server, which can't be had. A JDK HttpServer that speaks the transport of
 * protocol.base.ProtocolManager (POST <server_url><method>, the params as a JSON object, the reply
 * body being the text that the action's parseJson gets) and answers every method the app calls
 * from the seed data in seed.json beside this file, keeping in memory what clients send (users,
 * comments, feedback, favourites, carts, orders, counts). It also serves the images of the data as
 * plain solid-colour PNGs (GET /img/<rrggbb>.png) and the video lookup that GetVideoInfoTask makes
 * (GET /v2/videos/files.json?...&video_id=<id>). Tests and the start class run it in-process on
 * the port that the string server_url names.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInServer implements HttpHandler
{
	/** Rows per page of every paged list. */
	public static final int PAGE = 5;

	private final HttpServer mHttp;
	private final JSONObject mSeed;
	private final JSONArray mUsers, mComments, mFeedback = new JSONArray(), mFavourites = new JSONArray(),
			mCart = new JSONArray(), mOrders = new JSONArray();
	/** How often each menu was opened (flowcount) and each push message clicked. */
	private final Map<String, Integer> mCounts = new HashMap<String, Integer>();
	/** Menu id to its parent's id, over every section's menu tree. */
	private final Map<Integer, Integer> mParents = new HashMap<Integer, Integer>();
	private int mNextId = 1000;

	/** Starts the server on the port with the seed data of stubs/server (run from the project root). */
	public static StandInServer start(int port) throws Exception
	{
		return new StandInServer(port, new File("stubs/server/seed.json"));
	}

	public StandInServer(int port, File seed) throws Exception
	{
		mSeed = new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"));
		mUsers = mSeed.getJSONArray("users");
		mComments = mSeed.getJSONArray("comments");
		JSONObject sections = mSeed.getJSONObject("sections");
		for (String key : keys(sections))
		{
			indexMenus(sections.getJSONObject(key).optJSONArray("menus"), sections.getJSONObject(key).getInt("id"));
		}
		mHttp = HttpServer.create(new InetSocketAddress(port), 0);
		mHttp.createContext("/", this);
		mHttp.start();
	}

	public void stop()
	{
		mHttp.stop(0);
	}

	@Override
	public void handle(HttpExchange ex)
	{
		String path = ex.getRequestURI().getPath();
		String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		String type = "application/json; charset=utf-8";
		int status = 200;
		byte[] body;
		try
		{
			String reply;
			if (path.startsWith("/img/"))
			{
				type = "image/png";
				reply = null;
			}
			else if (path.startsWith("/page/"))
			{
				type = "text/html; charset=utf-8";
				reply = html(found(find(mSeed, "{host}" + path.substring(1))));
			}
			else if (path.endsWith("/videos/files.json"))
			{
				reply = video(ex.getRequestURI().getRawQuery());
			}
			else
			{
				String in = new String(readAll(ex.getRequestBody()), "UTF-8").trim();
				reply = answer(path.substring(1), new JSONObject(in.length() == 0 ? "{}" : in));
			}
			body = reply == null ? png(path.substring(5)) : reply.replace("{host}", host).getBytes("UTF-8");
		}
		catch (Exception e)
		{
			status = e instanceof IllegalArgumentException ? 404 : 500;
			body = String.valueOf(e).getBytes();
		}
		try
		{
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		}
		catch (Exception e)
		{
			// the client went away
		}
		ex.close();
	}

	private String answer(String method, JSONObject p) throws Exception
	{
		switch (method)
		{
		case "gettype":
			return home();
		case "adinfo":
			return reply(mSeed.getJSONArray("banners"));
		case "gqlist":
			return page(items(p, p.has("type") ? p.optInt("type") : -1), p);
		case "searchs":
			return page(p.optInt("type") == 3 ? shops(p, 0) : items(p, p.optInt("type") - 1), p);
		case "shopinfo":
			return page(shops(p, p.optInt("type")), p);
		case "getmessinfo":
			return page(news(p), p);
		case "showcollection":
			return page(favourites(p.optInt("CuserId"), p.optInt("Type")), p);
		case "addcollection":
			return collect(p);
		case "delcollection":
			return done(remove(mFavourites, p), "已取消收藏", "没有这条收藏");
		case "chklogin":
			return login(p);
		case "register":
			return register(p);
		case "getcomments":
			return page(comments(p), p);
		case "addcomment":
			return comment(p);
		case "flowcount":
			return hit("flowcount." + p.optInt("TitleId"));
		case "msg_clickurl":
			return hit("msg_clickurl." + p.optInt("msgid"));
		case "msg_getmsg":
			List<JSONObject> pushes = objects(mSeed.getJSONArray("pushes"));
			Collections.reverse(pushes);
			return reply(new JSONArray(pushes));
		case "LbsType":
			return lbsTypes();
		case "LbsPcdInfo":
			return regions("0".equals(p.optString("type")) ? 0 : p.optInt("pid"));
		case "PcdLink":
			return regions(p.optInt("parentid", -1));
		case "LbsInterval":
			return page(nearShops(p), p);
		case "GetSpecialTopic":
			return reply(new JSONArray(match(mSeed.getJSONArray("topics"), "parent_id", p.optInt("id"))));
		case "getShopDetail":
			JSONObject shop = row("shops", p.optInt("shopid"));
			return shop == null ? flag(0, "商家不存在") : reply(shop);
		case "GetPayAccount":
			List<JSONObject> accounts = match(mSeed.getJSONArray("payAccounts"), "companyid", p.optInt("companyid"));
			return accounts.isEmpty() ? flag(0, "该商家暂未开通支付宝") : reply(accounts.get(0));
		case "GetGoodsAttr":
			JSONObject goods = row("items", p.optInt("goodsid"));
			return goods == null ? flag(0, "商品不存在") : reply(new JSONObject().put("fee", fee(goods)));
		case "AddCart":
			return addCart(p);
		case "ShopCarList":
			return reply(new JSONArray(match(mCart, "userid", p.optInt("userID"))));
		case "DelCart":
			return done(removeRows(mCart, "carid", p.optJSONArray("carid"), p.optInt("userID")) > 0, "已删除", "购物车中没有这些商品");
		case "AddOrder":
			return addOrders(p);
		case "OrderLists":
			return orders(p);
		case "DelOrder":
			return done(removeRows(mOrders, "orderid", p.optJSONArray("orderid"), 0) > 0, "订单已删除", "订单不存在");
		case "Upgradeorders":
			return upgradeOrder(p);
		case "ShopCarOrder":
			return cartToOrder(p);
		default:
			throw new IllegalArgumentException("no method " + method);
		}
	}

	// ---- replies

	private static String flag(int flag, String msg) throws JSONException
	{
		return new JSONObject().put("flag", flag).put("msg", msg).toString();
	}

	private static String done(boolean ok, String yes, String no) throws JSONException
	{
		return ok ? flag(1, yes) : flag(0, no);
	}

	private static String reply(Object msg) throws JSONException
	{
		return new JSONObject().put("flag", 1).put("msg", msg).toString();
	}

	/** The page of rows that the params' "page" asks for (all rows without one). */
	private static String page(List<JSONObject> rows, JSONObject p) throws JSONException
	{
		if (p.has("page"))
		{
			int from = Math.max(0, (p.optInt("page", 1) - 1) * PAGE);
			rows = rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size()));
		}
		return reply(new JSONArray(rows));
	}

	private String hit(String key) throws JSONException
	{
		mCounts.put(key, mCounts.containsKey(key) ? mCounts.get(key) + 1 : 1);
		return flag(1, "");
	}

	/** How often the counter was hit: "flowcount.<TitleId>", "msg_clickurl.<msgid>". */
	public int count(String key)
	{
		return mCounts.containsKey(key) ? mCounts.get(key) : 0;
	}

	/** The sections of the app, each with the keys that both HomeResult and ModelResult read. */
	private String home() throws JSONException
	{
		JSONObject sections = new JSONObject(mSeed.getJSONObject("sections").toString());
		sections.getJSONObject("page").put("pic", new JSONArray(match(mSeed.getJSONArray("banners"), "type", "MAIN")));
		sections.getJSONObject("topic").put("Info", new JSONArray(match(mSeed.getJSONArray("topics"), "parent_id", 0)));
		return reply(sections);
	}

	// ---- goods, shops, news

	/** Supply items (kind 0) or buy requests (kind 1; -1 both) that the params pick. */
	private List<JSONObject> items(JSONObject p, int kind) throws JSONException
	{
		JSONArray ids = p.optJSONArray("subjectid");
		int stype = p.optInt("stype"), shop = p.optInt("ShopId"), member = p.optInt("MemberID");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject it : objects(mSeed.getJSONArray("items")))
		{
			boolean pick = ids != null ? contains(ids, it.getInt("id"))
					: (kind < 0 || it.getInt("kind") == kind) && (stype <= 0 || under(it.getInt("stype"), stype))
					&& (shop <= 0 || it.optInt("shopId") == shop) && (member <= 0 || it.optInt("userId") == member)
					&& (p.optInt("ifcommend") != 1 || it.optInt("ifcommend") == 1)
					&& has(it, p.optString("keyword"), "title", "description", "company");
			if (pick)
			{
				rows.add(it);
			}
		}
		return rows;
	}

	/** Shops of a shop or LBS category (0: any), or the one shop asked for, or the featured ones. */
	private List<JSONObject> shops(JSONObject p, int type) throws JSONException
	{
		int id = p.optInt("shopid");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : objects(mSeed.getJSONArray("shops")))
		{
			boolean pick = id != 0 ? s.getInt("id") == id
					: (type <= 0 || under(s.getInt("type"), type) || s.getInt("lbstypeid") == type)
					&& (p.optInt("top") != 1 || s.optInt("top") == 1)
					&& has(s, p.optString("keyword"), "name", "description", "category", "address");
			if (pick)
			{
				rows.add(s);
			}
		}
		return rows;
	}

	/** Shops of an LBS type in a city, with their distance in metres from the point, nearest first. */
	private List<JSONObject> nearShops(JSONObject p) throws JSONException
	{
		double lon = p.optDouble("longitude", 0), lat = p.optDouble("latitude", 0);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : objects(mSeed.getJSONArray("shops")))
		{
			if (s.getInt("lbstypeid") == p.optInt("lbstypeid") && s.getInt("cityid") == p.optInt("cityid"))
			{
				double d = lon == 0 && lat == 0 ? 0 : metres(lat, lon, s.getDouble("latitude"), s.getDouble("longitude"));
				rows.add(new JSONObject(s.toString()).put("distance", Math.round(d)));
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>()
		{
			@Override
			public int compare(JSONObject a, JSONObject b)
			{
				return Double.compare(a.optDouble("distance"), b.optDouble("distance"));
			}
		});
		return rows;
	}

	private static double metres(double lat1, double lon1, double lat2, double lon2)
	{
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** News of a news menu (the headline menu, type 1, holds the headline news), or the ids asked for. */
	private List<JSONObject> news(JSONObject p) throws JSONException
	{
		JSONArray ids = p.optJSONArray("subjectid");
		int mtype = p.optInt("mtype");
		JSONArray menus = mSeed.getJSONObject("sections").getJSONObject("news").getJSONArray("menus");
		boolean headline = !match(new JSONArray(match(menus, "id", mtype)), "type", 1).isEmpty();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject n : objects(mSeed.getJSONArray("news")))
		{
			boolean pick = ids != null ? contains(ids, n.getInt("id"))
					: (mtype <= 0 || under(n.getInt("mtype"), mtype) || headline && n.optInt("headline") == 1)
					&& has(n, p.optString("keyword"), "title", "content");
			if (pick)
			{
				rows.add(n);
			}
		}
		return rows;
	}

	private String lbsTypes() throws JSONException
	{
		JSONArray rows = new JSONArray();
		for (JSONObject m : objects(mSeed.getJSONObject("sections").getJSONObject("lbs").getJSONArray("menus")))
		{
			rows.put(new JSONObject().put("id", m.getInt("id")).put("name", m.getString("title")).put("description", m.optString("subtitle")));
		}
		return reply(rows);
	}

	private String regions(int parent) throws JSONException
	{
		JSONArray rows = new JSONArray();
		for (JSONObject r : match(mSeed.getJSONArray("areas"), "parentid", parent))
		{
			rows.put(new JSONObject().put("id", String.valueOf(r.getInt("id"))).put("name", r.getString("name")));
		}
		return reply(rows);
	}

	// ---- users, comments, favourites

	private JSONObject user(String name)
	{
		for (JSONObject u : objects(mUsers))
		{
			if (u.optString("username").equals(name))
			{
				return u;
			}
		}
		return null;
	}

	private static String userReply(JSONObject u, String msg) throws JSONException
	{
		JSONObject reply = new JSONObject(u.toString()).put("flag", 1).put("msg", msg);
		reply.remove("userpass");
		return reply.toString();
	}

	private String login(JSONObject p) throws JSONException
	{
		JSONObject u = user(p.optString("username").trim());
		if (u == null || !u.optString("userpass").equals(p.optString("userpass")))
		{
			return flag(0, "用户名或密码错误");
		}
		return userReply(u, "登录成功");
	}

	private String register(JSONObject p) throws JSONException
	{
		String name = p.optString("username").trim();
		if (name.length() == 0 || p.optString("userpass").length() == 0)
		{
			return flag(0, "用户名和密码不能为空");
		}
		if (user(name) != null)
		{
			return flag(0, "该用户名已被注册");
		}
		JSONObject u = new JSONObject().put("id", mNextId++).put("username", name).put("userpass", p.optString("userpass"))
				.put("nickname", name).put("portraitImageUrl", "{host}img/78909c.png").put("levelname", "普通会员");
		mUsers.put(u);
		return userReply(u, "注册成功");
	}

	/** Comments of one subject and type, newest first. */
	private List<JSONObject> comments(JSONObject p)
	{
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : objects(mComments))
		{
			if (c.optInt("SubjectId") == p.optInt("SubjectId") && c.optInt("type") == p.optInt("type"))
			{
				rows.add(0, c);
			}
		}
		return rows;
	}

	/** A comment on a subject; type 4 (subject 0) is the user's feedback. */
	private String comment(JSONObject p) throws JSONException
	{
		if (p.optString("Content").trim().length() == 0)
		{
			return flag(0, "内容不能为空");
		}
		JSONObject c = new JSONObject().put("id", mNextId++).put("SubjectId", p.optInt("SubjectId")).put("type", p.optInt("type"))
				.put("UserId", p.optInt("UserId")).put("username", p.optString("UserName")).put("content", p.optString("Content"))
				.put("date", now());
		(p.optInt("type") == 4 ? mFeedback : mComments).put(c);
		return flag(1, p.optInt("type") == 4 ? "感谢您的反馈" : "评论成功");
	}

	private String collect(JSONObject p) throws JSONException
	{
		for (JSONObject f : objects(mFavourites))
		{
			if (same(f, p, "UserId", "Type", "SubjectId"))
			{
				return flag(0, "您已经收藏过了");
			}
		}
		mFavourites.put(new JSONObject().put("UserId", p.optInt("UserId")).put("Type", p.optInt("Type"))
				.put("SubjectId", p.optInt("SubjectId")).put("MemberID", p.optInt("MemberID")));
		return flag(1, "收藏成功");
	}

	/** The rows a user collected: 1 supply items, 2 buy requests, 3 news, 4 shops. */
	private List<JSONObject> favourites(int user, int type) throws JSONException
	{
		String table = type == 3 ? "news" : type == 4 ? "shops" : "items";
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject f : objects(mFavourites))
		{
			JSONObject row = row(table, f.getInt("SubjectId"));
			if (f.getInt("UserId") == user && f.getInt("Type") == type && row != null)
			{
				rows.add(row);
			}
		}
		return rows;
	}

	// ---- cart and orders

	private static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The shipping fee of a goods item: its shop's. */
	private String fee(JSONObject goods) throws JSONException
	{
		JSONObject shop = row("shops", goods.optInt("shopId"));
		return shop == null ? "0.00" : shop.optString("fee", "0.00");
	}

	private String addCart(JSONObject p) throws JSONException
	{
		JSONObject goods = row("items", p.optInt("goodsid"));
		if (goods == null || p.optInt("userid") == 0 || p.optInt("number") <= 0)
		{
			return flag(0, goods == null ? "商品不存在" : "请先登录并选择数量");
		}
		mCart.put(new JSONObject().put("carid", mNextId++).put("userid", p.optInt("userid")).put("goodsid", goods.getInt("id"))
				.put("title", goods.getString("title")).put("price", goods.getString("price")).put("number", p.optInt("number"))
				.put("pic", goods.optString("imageUrls").split(",")[0]).put("shopid", goods.optInt("shopId")));
		return flag(1, "已加入购物车");
	}

	/**
	 * Stores each order of the request (PayOrder.toJson) with its status; its "goods" (rows of
	 * goodsid and number, or one such row, as JSON or as text) are priced from the data.
	 */
	private String addOrders(JSONObject p) throws JSONException
	{
		int id = 0;
		for (JSONObject o : objects(p.getJSONArray("order")))
		{
			id = mNextId++;
			Object goods = o.opt("goods");
			goods = goods instanceof String ? new JSONTokener((String) goods).nextValue() : goods;
			mOrders.put(new JSONObject(o.toString()).put("orderid", id).put("addtime", now()).put("orderstatus", o.optInt("orderstatus", 1))
					.put("goods", goods instanceof JSONArray ? goods : goods instanceof JSONObject ? new JSONArray().put(goods) : new JSONArray()));
		}
		return id == 0 ? flag(0, "没有订单") : new JSONObject(flag(1, "下单成功")).put("orderid", id).toString();
	}

	/** A user's orders: type 1 those waiting for payment (status 1), 2 the others. */
	private String orders(JSONObject p) throws JSONException
	{
		JSONArray rows = new JSONArray();
		for (JSONObject o : objects(mOrders))
		{
			if (o.optInt("userid") == p.optInt("userid") && (o.optInt("orderstatus") == 1) == (p.optInt("type") == 1))
			{
				rows.put(orderDetail(o));
			}
		}
		return reply(rows);
	}

	/** An order as the order list shows it, its goods priced from the data. */
	private JSONObject orderDetail(JSONObject o) throws JSONException
	{
		JSONArray goods = new JSONArray();
		double total = o.optDouble("shippingfee", 0);
		int count = 0;
		String pic = "";
		for (JSONObject g : objects(o.getJSONArray("goods")))
		{
			JSONObject item = row("items", g.optInt("goodsid"));
			int n = Math.max(1, g.optInt("number", 1));
			double price = item == null ? 0 : item.optDouble("price", 0);
			String img = item == null ? "" : item.optString("imageUrls").split(",")[0];
			goods.put(new JSONObject().put("name", item == null ? "" : item.getString("title")).put("price", String.format("%.2f", price))
					.put("number", n).put("subtotal", String.format("%.2f", price * n)).put("pic", img));
			total += price * n;
			count += n;
			pic = pic.length() > 0 ? pic : img;
		}
		if (goods.length() == 0)
		{
			total += o.optDouble("goodsamount", 0);
			count = 1;
		}
		String title = o.optString("title", goods.length() > 0 ? goods.getJSONObject(0).getString("name") : "");
		return new JSONObject().put("orderid", o.getInt("orderid")).put("orderno", "WJ" + o.getInt("orderid")).put("title", title)
				.put("shopid", o.optInt("shopid")).put("ordertotal", String.format("%.2f", total)).put("addtime", o.getString("addtime"))
				.put("goodscount", count).put("pic", pic).put("goods", goods);
	}

	private String upgradeOrder(JSONObject p) throws JSONException
	{
		JSONObject o = null;
		for (JSONObject row : match(mOrders, "orderid", p.optInt("orderid")))
		{
			o = row;
		}
		if (o == null)
		{
			return flag(0, "订单不存在");
		}
		// without a status the order was paid through Alipay
		o.put("orderstatus", p.optInt("orderstatus", 2));
		return flag(1, "订单状态已更新");
	}

	/** Turns the user's chosen cart rows into one order to pay. */
	private String cartToOrder(JSONObject p) throws JSONException
	{
		JSONArray ids = p.optJSONArray("carid");
		JSONArray goods = new JSONArray();
		int shop = 0;
		for (JSONObject c : objects(mCart))
		{
			if (ids != null && contains(ids, c.getInt("carid")) && c.getInt("userid") == p.optInt("userid"))
			{
				goods.put(c);
				shop = c.optInt("shopid");
			}
		}
		if (goods.length() == 0)
		{
			return flag(0, "购物车中没有这些商品");
		}
		removeRows(mCart, "carid", ids, p.optInt("userid"));
		mOrders.put(new JSONObject(p.toString()).put("orderid", mNextId++).put("addtime", now()).put("orderstatus", 1)
				.put("shopid", shop).put("goods", goods));
		return flag(1, "订单已生成");
	}

	// ---- images and video

	private static byte[] png(String name) throws Exception
	{
		int rgb = Integer.parseInt(name.replace(".png", ""), 16);
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++)
		{
			for (int x = 0; x < img.getWidth(); x++)
			{
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The stream of a video id that the data names, in the shape of a files.json answer. */
	private String video(String query) throws Exception
	{
		String id = "";
		for (String kv : String.valueOf(query).split("&"))
		{
			if (kv.startsWith("video_id="))
			{
				id = URLDecoder.decode(kv.substring(9), "UTF-8");
			}
		}
		if (id.length() == 0 || !id.equals(found(find(mSeed, id)).optString("youku_vid")))
		{
			throw new IllegalArgumentException("no video " + id);
		}
		JSONObject seg = new JSONObject().put("url", "{host}video/" + id + ".mp4");
		return new JSONObject().put("files", new JSONObject().put("mp4", new JSONObject().put("segs", new JSONArray().put(seg))))
				.toString();
	}

	private static JSONObject found(JSONObject row)
	{
		if (row == null)
		{
			throw new IllegalArgumentException("not in the data");
		}
		return row;
	}

	/** The web page of a link in the data: the title and text of the row that names it. */
	private static String html(JSONObject row)
	{
		String title = row.optString("title", row.optString("name", row.optString("content")));
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
				+ row.optString("description") + "</p></body></html>";
	}

	/** The first object in the data that holds the value (a video id, a link address). */
	private static JSONObject find(Object node, String value)
	{
		JSONObject row = null;
		if (node instanceof JSONArray)
		{
			for (int i = 0; row == null && i < ((JSONArray) node).length(); i++)
			{
				row = find(((JSONArray) node).opt(i), value);
			}
		}
		else if (node instanceof JSONObject)
		{
			for (String key : keys((JSONObject) node))
			{
				Object child = ((JSONObject) node).opt(key);
				row = row != null ? row : value.equals(child) ? (JSONObject) node : find(child, value);
			}
		}
		return row;
	}

	// ---- helpers

	private void indexMenus(JSONArray menus, int parent) throws JSONException
	{
		for (int i = 0; menus != null && i < menus.length(); i++)
		{
			JSONObject m = menus.getJSONObject(i);
			mParents.put(m.getInt("id"), parent);
			indexMenus(m.optJSONArray("sub"), m.getInt("id"));
		}
	}

	/** Whether a category is the given one or lies below it. */
	private boolean under(int category, int ancestor)
	{
		for (Integer c = category; c != null; c = mParents.get(c))
		{
			if (c == ancestor)
			{
				return true;
			}
		}
		return false;
	}

	private static boolean has(JSONObject row, String keyword, String... keys)
	{
		for (String k : keys)
		{
			if (row.optString(k).contains(keyword.trim()))
			{
				return true;
			}
		}
		return false;
	}

	private static boolean contains(JSONArray a, int value)
	{
		for (int i = 0; i < a.length(); i++)
		{
			if (a.optInt(i) == value)
			{
				return true;
			}
		}
		return false;
	}

	private static boolean same(JSONObject a, JSONObject b, String... keys)
	{
		for (String k : keys)
		{
			if (a.optInt(k) != b.optInt(k))
			{
				return false;
			}
		}
		return true;
	}

	private static List<JSONObject> match(JSONArray a, String key, Object value)
	{
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : objects(a))
		{
			if (String.valueOf(o.opt(key)).equals(String.valueOf(value)))
			{
				rows.add(o);
			}
		}
		return rows;
	}

	/** The row of a seed table with that id, or null. */
	private JSONObject row(String table, int id) throws JSONException
	{
		List<JSONObject> rows = match(mSeed.getJSONArray(table), "id", id);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static boolean remove(JSONArray a, JSONObject p)
	{
		for (int i = a.length() - 1; i >= 0; i--)
		{
			if (same(a.optJSONObject(i), p, "UserId", "Type", "SubjectId"))
			{
				a.remove(i);
				return true;
			}
		}
		return false;
	}

	/** Removes the rows whose key is one of the ids (and, if user is not 0, that are the user's). */
	private static int removeRows(JSONArray a, String key, JSONArray ids, int user)
	{
		int n = 0;
		for (int i = a.length() - 1; ids != null && i >= 0; i--)
		{
			JSONObject o = a.optJSONObject(i);
			if (contains(ids, o.optInt(key)) && (user == 0 || o.optInt("userid") == user))
			{
				a.remove(i);
				n++;
			}
		}
		return n;
	}

	private static List<String> keys(JSONObject o)
	{
		List<String> keys = new ArrayList<String>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();)
		{
			keys.add(it.next());
		}
		return keys;
	}

	private static List<JSONObject> objects(JSONArray a)
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++)
		{
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	private static byte[] readAll(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
		{
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
