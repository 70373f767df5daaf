package com.jaldevex.wanjuzonghui.protocol.result;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jaldevex.wanjuzonghui.protocol.action.BannerAction;
import com.jaldevex.wanjuzonghui.protocol.base.SoapResult;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of "adinfo": banners (type MAIN) in list and small ads (type SUB) in smallAd. Small ads are
 * shown as backgrounds, so their images are loaded while parsing.
 */
public class AdvResult extends SoapResult
{
	private static final long serialVersionUID = 1L;

	public List<Adv> list = new ArrayList<Adv>();

	public List<Adv> smallAd = new ArrayList<Adv>();

	@Override
	public void parseData(String data) throws Exception
	{
		JSONObject reader = new JSONObject(data);
		// A flag other than 1 leaves both lists empty without error; a missing flag throws.
		if (reader.getInt("flag") != 1)
		{
			return;
		}
		// msg is read as text and parsed again as an array.
		JSONArray array = new JSONArray(reader.getString("msg"));
		for (int i = 0; i < array.length(); ++i)
		{
			JSONObject node = array.getJSONObject(i);
			Adv adv = new Adv(node);
			String type = node.optString("type");
			// Types other than MAIN and SUB are dropped.
			if (BannerAction.ADV_TYPE.MAIN.name().equals(type))
			{
				list.add(adv);
			}
			else if (BannerAction.ADV_TYPE.SUB.name().equals(type))
			{
				// The image is fetched while parsing; when getBitmap returns null the ad is kept
				// without a bitmap.
				Bitmap bmp = ImageLoader.getInstance().getBitmap(new ImageLoader.Imager(adv.imageUrl, null));
				if (bmp != null)
				{
					adv.bitmap = new BitmapDrawable(bmp);
				}
				smallAd.add(adv);
			}
		}
	}

	/**
	 * Takes the ads back from their cached copy.
	 */
	public void advToSuper(AdvSuperResult r)
	{
		// Takes the cached lists themselves, not copies; their bitmaps are null since Adv.bitmap
		// is transient.
		list = r.list;
		smallAd = r.smallAd;
	}
}
