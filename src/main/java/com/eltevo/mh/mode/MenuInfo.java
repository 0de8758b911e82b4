package com.eltevo.mh.mode;

import java.io.Serializable;

/**
 * A menu tile. Items are the same item when their ids are equal, so lists match them with
 * contains and indexOf.
 */
public class MenuInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String menuIconRelativeURL;
	private String menuIconURL;
	private String title;
	private String moduleRelativeURL;
	private String moduleURL;
	private boolean deleted;
	private int sequence;
	private boolean showInMainScreen;
	private String modifiyDate;
	private String createDate;
	private int menuVersion;
	private boolean showNew;

	public void setId(int id) {
		this.id = id;
	}

	public void setMenuIconRelativeURL(String menuIconRelativeURL) {
		this.menuIconRelativeURL = menuIconRelativeURL;
	}

	public String getMenuIconURL() {
		return menuIconURL;
	}

	public void setMenuIconURL(String menuIconURL) {
		this.menuIconURL = menuIconURL;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setModuleRelativeURL(String moduleRelativeURL) {
		this.moduleRelativeURL = moduleRelativeURL;
	}

	public String getModuleURL() {
		return moduleURL;
	}

	public void setModuleURL(String moduleURL) {
		this.moduleURL = moduleURL;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public boolean isShowInMainScreen() {
		return showInMainScreen;
	}

	public void setShowInMainScreen(boolean showInMainScreen) {
		this.showInMainScreen = showInMainScreen;
	}

	public void setModifiyDate(String modifiyDate) {
		this.modifiyDate = modifiyDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getMenuVersion() {
		return menuVersion;
	}

	public void setMenuVersion(int menuVersion) {
		this.menuVersion = menuVersion;
	}

	/**
	 * The portal sends the version as text; anything that is not a number counts as 0.
	 */
	public void setMenuVersion(String menuVersion) {
		try {
			this.menuVersion = Integer.parseInt(menuVersion.trim());
		} catch (Exception e) {
			this.menuVersion = 0;
		}
	}

	public boolean isShowNew() {
		return showNew;
	}

	public void setShowNew(boolean showNew) {
		this.showNew = showNew;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MenuInfo && ((MenuInfo) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
