/*
 * Holds one shop's details for display, filled by parse from a server JSON object and then read or
 * changed through getters and setters. Until parse runs, every field keeps its Java default of 0
 * or null.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shop detail model, read from the shop that the server sends (keys as ShopItem reads them).
 */
public class ShopDetailResult extends SoapItem
{
    /**
     * 商铺id
     */
    public int id;

    /**
     * 商铺图标链接
     */
    public String iconURL;

    /**
     * 商铺名称
     */
    public String title;

    /**
     * 会员等级描述
     */
    public String vipText;

    /**
     * 会员等级图标连接
     */
    public String vipIconURL;

    /**
     * 公司经营范围
     */
    public String shopRange;

    /**
     * 公司简介
     */
    public String snipping;

    /**
     * 联系电话
     */
    private String phoneNumber;

    /**
     * 联系人
     */
    private String contact;

    /**
     * Only "name" and "phone" are required: getString throws JSONException when either is missing,
     * and fields assigned before the throw keep their values. Other keys go through optInt or
     * optString, so a node holding just name and phone yields id 0 and iconURL, vipText, shopRange
     * and snipping all empty strings.
     */
    @Override
    public void parse(JSONObject node) throws JSONException
    {
        id = node.optInt("id");
        iconURL = node.optString("logoImageUrl");
        title = node.getString("name");
        vipText = node.optString("levelname");
        // Server keys differ from the field names here: "category" fills shopRange and
        // "description" fills snipping.
        shopRange = node.optString("category");
        snipping = node.optString("description");
        // Read last, so a node without "phone" throws only after every other parsed field is
        // already set.
        phoneNumber = node.getString("phone");
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getIconURL()
    {
        return iconURL;
    }

    public void setIconURL(String iconURL)
    {
        this.iconURL = iconURL;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getVipText()
    {
        return vipText;
    }

    public void setVipText(String vipText)
    {
        this.vipText = vipText;
    }

    public String getVipIconURL()
    {
        return vipIconURL;
    }

    public void setVipIconURL(String vipIconURL)
    {
        this.vipIconURL = vipIconURL;
    }

    public String getShopRange()
    {
        return shopRange;
    }

    public void setShopRange(String shopRange)
    {
        this.shopRange = shopRange;
    }

    public String getSnipping()
    {
        return snipping;
    }

    public void setSnipping(String snipping)
    {
        this.snipping = snipping;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public String getContact()
    {
        return contact;
    }

    public void setContact(String contact)
    {
        this.contact = contact;
    }

    /**
     * Values are joined as they stand, so unset strings print as null.
     */
    @Override
    public String toString()
    {
        return "ShopDetailResult [id=" + id + ", iconURL=" + iconURL
                + ", title=" + title + ", vipText=" + vipText + ", vipIconURL="
                + vipIconURL + ", shopRange=" + shopRange + ", snipping="
                + snipping + ", phoneNumber=" + phoneNumber + ", contact="
                + contact + "]";
    }

}
