/*
 * Holds one news-list row as the local table stores it. The read flag is the only field that can
 * change after construction.
 */
package com.evdazo.f3.android.module.infoa;

/**
 * One row of the InfoA news list, with its read state.
 */
public class NewsListBean {
	private int msgID;
	private String title;
	private String summary;
	private int iconType;
	private int iconFileID;
	/**
	 * True when the row's is_read column holds 1, as NewsListUI reads it back.
	 */
	private boolean read;

	public NewsListBean(int msgID, String title, String summary, int iconType, int iconFileID, boolean read) {
		this.msgID = msgID;
		this.title = title;
		this.summary = summary;
		this.iconType = iconType;
		this.iconFileID = iconFileID;
		this.read = read;
	}

	public int getMsgID() {
		return msgID;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public int getIconType() {
		return iconType;
	}

	public int getIconFileID() {
		return iconFileID;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
