/*
 * Turns a menu-list reply into MenuInfo objects, one per element of the "result" array, after the
 * base class has checked the status code.
 */
package com.eltevo.moudle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.eltevo.mh.mode.MenuInfo;

import java.util.ArrayList;
import java.util.List;

public class GetMenuFullListResponse extends Response {

	private List<MenuInfo> menuInfos;

	/**
	 * The list is created up front, so getMenuInfos returns an empty list rather than null before
	 * parsing or after an empty array.
	 */
	public GetMenuFullListResponse() {
		this.menuInfos = new ArrayList<MenuInfo>();
	}

	@Override
	protected void parseJSONObject(JSONObject jsonObject) throws JSONException,
			Exception {
		super.parseJSONObject(jsonObject);
		// Here "result" must be a JSON array; a missing key or another type throws JSONException.
		JSONArray jsonaArray = jsonObject.getJSONArray("result");
		for (int i = 0; i < jsonaArray.length(); i++) {
			JSONObject infoJson = jsonaArray.getJSONObject(i);
			MenuInfo mi = new MenuInfo();
			// The opt reads default to 0, "" or false, so an element with missing keys still
			// produces a MenuInfo.
			mi.setId(infoJson.optInt("Id"));
			mi.setMenuIconRelativeURL(infoJson.optString("MenuIconRelativeURL"));
			mi.setMenuIconURL(infoJson.optString("MenuIconURL"));
			mi.setTitle(infoJson.optString("Title"));
			mi.setModuleRelativeURL(infoJson.optString("ModuleRelativeURL"));
			mi.setModuleURL(infoJson.optString("ModuleURL"));
			mi.setDeleted(infoJson.optBoolean("Deleted"));
			mi.setSequence(infoJson.optInt("Sequence"));
			mi.setShowInMainScreen(infoJson.optBoolean("ShowInMainScreen"));
			mi.setModifiyDate(infoJson.optString("ModifiyDate"));
			mi.setCreateDate(infoJson.optString("CreateDate"));
			mi.setMenuVersion(infoJson.optString("MenuVersion"));
			// Entries are appended to the existing list, so parsing twice into the same object
			// adds the entries a second time.
			this.menuInfos.add(mi);
		}
	}

	public List<MenuInfo> getMenuInfos() {
		return menuInfos;
	}

	public void setMenuInfos(List<MenuInfo> menuInfos) {
		this.menuInfos = menuInfos;
	}

}
