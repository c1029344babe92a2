package com.evdazo.f3.android.corea.personalcentre;

/**
 * The request of point!updatePoint: a finished share of pointType (5 Weibo, 6 WeChat chat,
 * 7 Moments, 10 QQ).
 */
public class InUpdatePoint extends InGetPoint {

	private int pointType;

	public int getPointType() {
		return pointType;
	}

	public void setPointType(int pointType) {
		this.pointType = pointType;
	}
}
