package com.evdazo.f3.android.corea.personalcentre;

/**
 * The reply of the photo upload: the uploaded picture's address.
 */
public class OutUploadPic extends BaseResponse {

	private UploadPicBean bean;

	public UploadPicBean getBean() {
		return bean;
	}

	public void setBean(UploadPicBean bean) {
		this.bean = bean;
	}

	/**
	 * icon holds the uploaded picture's address. bean stays null until the reply sets it.
	 */
	public static class UploadPicBean {
		private String icon;

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
