package com.eltevo.mh.mode;

import java.io.Serializable;

/**
 * A picture news item of the home screen carousel.
 */
public class PicNews implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String pictureRelativeURL;
	private String pictureUrl;
	private String title;
	private String detailUrl;
	private String createDate;

	public void setId(int id) {
		this.id = id;
	}

	public void setPictureRelativeURL(String pictureRelativeURL) {
		this.pictureRelativeURL = pictureRelativeURL;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
