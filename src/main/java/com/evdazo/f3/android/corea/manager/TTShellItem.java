package com.evdazo.f3.android.corea.manager;

/**
 * One item of the shell: its title, which module it opens, the module instance and a link.
 */
public class TTShellItem {

	private String title;
	private int moduleId;
	private int moduleType;
	private String url;

	/**
	 * There are no setters, so an item does not change after it is built.
	 */
	public TTShellItem(String title, int moduleId, int moduleType, String url) {
		this.title = title;
		this.moduleId = moduleId;
		this.moduleType = moduleType;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public int getModuleId() {
		return moduleId;
	}

	public int getModuleType() {
		return moduleType;
	}

	public String getUrl() {
		return url;
	}
}
