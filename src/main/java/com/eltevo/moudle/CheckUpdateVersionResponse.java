/*
 * Reads a version-check reply. The base class checks the status code first, then the fields of the
 * nested "result" object are copied out, including a list of update-note entries built one
 * UpdateContent per array element.
 */
package com.eltevo.moudle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.eltevo.mh.mode.UpdateContent;

import java.util.ArrayList;

public class CheckUpdateVersionResponse extends Response {
	private int id;
	private String version;
	private boolean forceUpdate;
	private String downloadURL;
	private ArrayList<UpdateContent> appUpdateContentList;
	@Override
	protected void parseJSONObject(JSONObject jsonObject) throws JSONException,
			Exception {
		// A non-200 code throws here, so none of the fields below are filled for a failed reply.
		super.parseJSONObject(jsonObject);
		// getJSONObject throws JSONException if "result" is missing or is not an object; the opt
		// reads below fall back to 0, false or "" instead of throwing.
		JSONObject result = jsonObject.getJSONObject("result");
		this.id=result.optInt("Id");
		this.version=result.optString("Version");
		this.forceUpdate=result.optBoolean("ForceUpdate");
		this.downloadURL=result.optString("DownloadURL");
		
		// A fresh list is made on every parse. If "AppUpdateContentList" is absent or not an
		// array, the list stays empty instead of null.
		this.appUpdateContentList=new ArrayList<UpdateContent>();
		JSONArray jsonaArray = result.optJSONArray("AppUpdateContentList");
		if(null!=jsonaArray){
			for(int i=0;i<jsonaArray.length();i++){
				JSONObject infoJson = jsonaArray.getJSONObject(i);
				UpdateContent updateContent = new UpdateContent();
				// Only the "UpdateContent" key of each element is read; an element without it
				// yields an entry whose content is "".
				updateContent.setContent(infoJson.optString("UpdateContent"));
				this.appUpdateContentList.add(updateContent);
			}
		}
	}
	public ArrayList<UpdateContent> getAppUpdateContentList() {
		return appUpdateContentList;
	}
	public void setAppUpdateContentList(
			ArrayList<UpdateContent> appUpdateContentList) {
		this.appUpdateContentList = appUpdateContentList;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public boolean isForceUpdate() {
		return forceUpdate;
	}
	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}


}
