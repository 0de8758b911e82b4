package com.eltevo.mh.mode;

/**
 * One line of an update's description.
 */
public class UpdateContent {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
