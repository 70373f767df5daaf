/*
 * Holds one shortcut entry, an id, title and icon link, read from the server's "id", "title" and
 * "imageUrl" keys.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ShutcutEntry extends SoapItem
{
    public int id;

    public String title;

    public String iconURI;

    public ShutcutEntry(JSONObject node)
    {
        super(node);
    }

    @Override
    public void parse(JSONObject node) throws JSONException
    {
        // All three keys are required; getInt and getString throw JSONException when one is
        // missing.
        id = node.getInt("id");
        title = node.getString("title");
        iconURI = node.getString("imageUrl");
    }
}
