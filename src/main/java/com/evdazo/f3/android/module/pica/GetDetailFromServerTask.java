/*
 * Runs a fetch of one detail record as a task: it unpacks a positional parameter array and passes
 * the values unchanged to DetailManager.getDetailFromServer, returning that call's DetailBean.
 */
package com.evdazo.f3.android.module.pica;

import com.evdazo.f3.android.util.async_http.BaseTask;

import org.json.JSONObject;

public class GetDetailFromServerTask extends BaseTask<DetailBean> {

	@Override
	public DetailBean doWork(Object... params) throws Exception {
		
		// Only indexes 1 to 10 are read, and they must hold these types in this order; a wrong
		// type throws ClassCastException, and a null Integer or Boolean slot throws
		// NullPointerException on unboxing.
		DetailUINew context = (DetailUINew) params[1];
		JSONObject request = (JSONObject) params[2];
		int moduleType = (Integer) params[3];
		int catgoryId = (Integer) params[4];
		String categoryName = (String) params[5];
		int msgID = (Integer) params[6];
		String time = (String) params[7];
		int imgHeight = (Integer) params[8];
		String imgUrl = (String) params[9];
		boolean isCollectToLocal = (Boolean) params[10];

		return DetailManager.getDetailFromServer(context, request, moduleType,
				catgoryId,categoryName,msgID,time,imgHeight,imgUrl,isCollectToLocal);
	}

}
