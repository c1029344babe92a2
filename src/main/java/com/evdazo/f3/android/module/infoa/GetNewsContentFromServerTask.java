package com.evdazo.f3.android.module.infoa;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.async_http.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one InfoA article: params [1] the Activity, [2] the Integer msgID. Gives the article's
 * contents, an empty list when the server has no such article, or null when the request fails.
 */
public class GetNewsContentFromServerTask extends BaseTask<List<NewsContentBean>> {

	@Override
	public List<NewsContentBean> doWork(Object... params) throws Exception {
		JSONObject request = new JSONObject();
		// params[1] is not read here. params[2] is sent unchanged as MsgID.
		request.put("MsgID", params[2]);
		JSONObject reply = new Response().execute(Constants.GET_NEWS_GetNewsContent_PATH, request);
		List<NewsContentBean> list = new ArrayList<NewsContentBean>();
		JSONArray contents = reply.optJSONArray("Content");
		// A Result other than 1, or a missing Content array, gives an empty list rather than null.
		if (reply.optInt("Result") != 1 || contents == null) {
			return list;
		}
		for (int i = 0; i < contents.length(); i++) {
			// An entry that is not an object throws and fails the whole fetch. Missing text fields
			// become "" through optString.
			JSONObject c = contents.getJSONObject(i);
			NewsContentBean bean = new NewsContentBean(c.optString("Title"), c.optString("Content"),
					c.optString("ShareUrl"), c.optString("AddTime"));
			// Without ImageFile the article keeps an empty picture list.
			JSONArray images = c.optJSONArray("ImageFile");
			for (int j = 0; images != null && j < images.length(); j++) {
				bean.getImagefile().add(new NewsContentBean.ImageFile(images.getJSONObject(j).optString("FileUrl"),
						images.getJSONObject(j).optString("OriginalUrl")));
			}
			list.add(bean);
		}
		return list;
	}
}
