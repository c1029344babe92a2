package com.evdazo.f3.android.module.pica;

import android.content.Context;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.async_http.BaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the module's categories and saves them for HomeUI to read back; params are the
 * callback, the activity, the request and the module type. Returns the categories, or null
 * when the server refused.
 */
public class GetCategoryFromServerTask extends BaseTask<List<CategoryBean>> {

	@Override
	public List<CategoryBean> doWork(Object... params) throws Exception {
		// params[0], the callback, is not used here.
		Context context = (Context) params[1];
		JSONObject request = (JSONObject) params[2];
		int moduleType = (Integer) params[3];

		JSONObject reply = new Response().execute(Constants.getPicA.GET_PICA_CATAGORY_PATH
				+ "?ModuleType=" + moduleType, request);
		// A missing "result" reads as false. Nothing is saved then, so the stored list stays as it
		// was.
		if (!reply.optBoolean("result")) {
			return null;
		}
		List<CategoryBean> beans = new ArrayList<CategoryBean>();
		// A missing array or field throws out of doWork before anything is saved.
		JSONArray array = reply.getJSONArray("category");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			beans.add(new CategoryBean(item.getInt("categoryid"), item.getString("categoryname")));
		}
		// Saved before returning, so HomeUI reads the same list that is returned.
		CatagoryManager.saveCategoryList(context, moduleType, beans);
		return beans;
	}
}
