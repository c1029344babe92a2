package com.evdazo.f3.android.module.infoa;

import java.util.ArrayList;
import java.util.List;

/**
 * One InfoA article: title, time, body, share link and its pictures.
 */
public class NewsContentBean {
	private String title;
	private String content;
	private String shareUrl;
	private String addTime;
	/**
	 * Never null. The getter hands out this live list, and the task fills it through
	 * getImagefile().
	 */
	private List<ImageFile> imagefile = new ArrayList<ImageFile>();

	/**
	 * Pictures are not constructor arguments. Add them to getImagefile() afterwards.
	 */
	public NewsContentBean(String title, String content, String shareUrl, String addTime) {
		this.title = title;
		this.content = content;
		this.shareUrl = shareUrl;
		this.addTime = addTime;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getAddTime() {
		return addTime;
	}

	public List<ImageFile> getImagefile() {
		return imagefile;
	}

	/** One picture of the article: its thumbnail and the original it links to. */
	public static class ImageFile {
		private String fileUrl;
		private String originalUrl;

		public ImageFile(String fileUrl, String originalUrl) {
			this.fileUrl = fileUrl;
			this.originalUrl = originalUrl;
		}

		public String getFileUrl() {
			return fileUrl;
		}

		public String getOriginalUrl() {
			return originalUrl;
		}
	}
}
