/*
 * Builds a PicNews list from the "result" array of a reply once the base class has accepted the
 * status code.
 */
package com.eltevo.moudle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.eltevo.mh.mode.PicNews;

import java.util.ArrayList;
import java.util.List;

public class GetPictureNewsResponse extends Response {
	private List<PicNews> picNews;

	public GetPictureNewsResponse() {
		this.picNews = new ArrayList<PicNews>();
	}

	@Override
	protected void parseJSONObject(JSONObject jsonObject) throws JSONException,
			Exception {
		super.parseJSONObject(jsonObject);
		// A missing or non-array "result" throws JSONException.
		JSONArray jsonaArray = jsonObject.getJSONArray("result");
		for (int i = 0; i < jsonaArray.length(); i++) {
			JSONObject infoJson = jsonaArray.getJSONObject(i);
			PicNews pn = new PicNews();
			pn.setId(infoJson.optInt("Id"));
			pn.setPictureRelativeURL(infoJson.optString("PictureRelativeURL"));
			// The JSON key is "PictureURL" but the setter is setPictureUrl; the same applies to
			// "DetailURL" and setDetailUrl.
			pn.setPictureUrl(infoJson.optString("PictureURL"));
			pn.setTitle(infoJson.optString("Title"));
			pn.setDetailUrl(infoJson.optString("DetailURL"));
			pn.setCreateDate(infoJson.optString("CreateDate"));
			// Items are appended, so a second parse into this object adds to the earlier items.
			this.picNews.add(pn);
		}
	}

	public List<PicNews> getPicNews() {
		return picNews;
	}

	public void setPicNews(List<PicNews> picNews) {
		this.picNews = picNews;
	}

}
