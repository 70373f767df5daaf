/*
 * Turns one shop JSON object from the server into a flat set of public fields, and ShopItemsResult
 * builds one per element of a shop list. The JSON constructor runs parse and prints, rather than
 * throws, any JSONException, so callers always get an object but may get one only partly filled.
 * parse treats most keys as optional through isNull checks, but requires name, logoImageUrl,
 * description, address and phone.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;
import com.jaldevex.wanjuzonghui.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopItem extends SoapItem
{
    // 简称
    public String nickname;
    // 头像
    public String portraitImageUrl;

    /** The shop logo image url. */
    public String logoImageUrl;
    // 会员等级
    public int level = 1;
    public String levelNmae;

    public String description;

    public String address;

    /** The phone. */
    public String phone;

    public String email;

    public String website;

    public String officialWebsite;

    public String shopName;

    /** User id */
    public int userId;

    /** The map latitude. */
    public double latitude;

    /** The map longitude. */
    public double longitude;

    /** 距离 (米), sent with the shops near a point */
    public double distance;

    /** Shop id */
    public int shopId;

    /** The image list. */
    public String[] imageUrls;
    public boolean recommended;
    public String category;
    
    /** youku附加参数，视频id */
    private String videoId;
    /** youku附加参数，视频封面图 */
    private String videoImgUrl;
    /** youku附加参数，媒体类型 video */
    private String mediaType;

    public ShopItem()
    {
    }

    /**
     * Fields assigned before a failing key keep their values and later ones keep their defaults;
     * for example a node without "address" yields shopName and description set but phone null.
     */
    public ShopItem(JSONObject node)
    {
        try
        {
            parse(node);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void parse(JSONObject node) throws JSONException
    {
        if (!node.isNull("userId"))
        {
            userId = node.getInt("userId");
        }

        if (!node.isNull("shopId"))
        {
            shopId = node.getInt("shopId");
        }

        // Runs after the "shopId" check, so when both keys are present "id" wins:
        // {"shopId":5,"id":7} leaves shopId 7.
        if (!node.isNull("id"))
        {
            shopId = node.getInt("id");
        }

        if (!node.isNull("nickname"))
        {
            nickname = node.getString("nickname");
        }

        if (!node.isNull("portraitImageUrl"))
        {
            portraitImageUrl = "" + node.getString("portraitImageUrl");
        }
        // getString throws when the key is missing, which aborts the rest of parse.
        shopName = node.getString("name");
        logoImageUrl = "" + node.getString("logoImageUrl");

        // level keeps its default of 1 when "levelid" is absent or null.
        if (!node.isNull("levelid"))
        {
            level = node.getInt("levelid");
        }
        if (!node.isNull("levelname"))
        {
            levelNmae = node.getString("levelname");
        }
        description = node.getString("description");
        address = node.getString("address");
        phone = node.getString("phone");

        if (!node.isNull("email"))
        {
            email = node.getString("email");
        }
        if (!node.isNull("site_url"))
        {
            website = node.getString("site_url");
        }
        // 官方网站
        if (!node.isNull("officialWebsite"))
        {
            officialWebsite = node.getString("officialWebsite");
        }

        if (!node.isNull("recommended"))
        {
            // Only the value 1 counts as recommended; 0 and 2 both give false.
            recommended = node.getInt("recommended") == 1;
        }

        // 所属分类
        if (!node.isNull("category"))
        {
            category = node.getString("category");
        }

        if (!node.isNull("imageUrls"))
        {
            // The comma-joined string becomes one URL per element, e.g. "a.jpg,b.jpg" gives two
            // entries.
            imageUrls = node.getString("imageUrls").split(",");
        }

        // A coordinate is read only when it is not JSON null and Util.isEmpty rejects its string
        // form; otherwise it stays 0.
        if (!node.isNull("longitude") && !Util.isEmpty(node.optString("longitude")))
        {
            longitude = node.getDouble("longitude");
        }
        if (!node.isNull("latitude") && !Util.isEmpty(node.optString("latitude")))
        {
            latitude = node.getDouble("latitude");
        }
        
        if (!node.isNull("distance"))
        {
            distance = node.getDouble("distance");
        }

        if (!node.isNull("youku_vid"))
        {
        	videoId = node.getString("youku_vid");
        }
        
        if (!node.isNull("media_type"))
        {
        	mediaType = node.getString("media_type");
        }
        
        if (!node.isNull("video_img"))
        {
        	videoImgUrl = node.getString("video_img");
        }
    }

	public String getMediaType() {
		return mediaType;
	}
	
	public String getVideoId() {
		return videoId;
	}
	
	public String getVideoImgUrl() {
		return videoImgUrl;
	}
}
