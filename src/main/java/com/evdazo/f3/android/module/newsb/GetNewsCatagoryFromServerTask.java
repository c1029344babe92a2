package com.evdazo.f3.android.module.newsb;

import android.app.Activity;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.async_http.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a module's categories and keeps them in its table: params [1] the Activity, [2] the
 * request {"ecid"}, [3] the Integer module type. Gives true when the server answered the list.
 */
public class GetNewsCatagoryFromServerTask extends BaseTask<Boolean> {

	@Override
	public Boolean doWork(Object... params) throws Exception {
		// params[0] is not read. params[1] must be an Activity and params[3] an Integer.
		Activity activity = (Activity) params[1];
		int moduleType = (Integer) params[3];
		JSONObject reply = new Response().execute(Constants.getNewsB.GET_NEWSB_CATAGORY_PATH + "?ModuleType="
				+ moduleType, (JSONObject) params[2]);
		JSONArray array = reply.optJSONArray("list");
		// Returning false leaves the stored categories untouched.
		if (!reply.optBoolean("result") || array == null) {
			return false;
		}
		List<NewsbCatagoryBean> list = new ArrayList<NewsbCatagoryBean>();
		for (int i = 0; i < array.length(); i++) {
			// A missing categoryid becomes 0 and a missing name "".
			list.add(new NewsbCatagoryBean(array.getJSONObject(i).optInt("categoryid"),
					array.getJSONObject(i).optString("categoryname")));
		}
		// An empty list still replaces the stored categories, and true is returned.
		NewsbCatagoryManager.saveNewsCatagoryList(activity, moduleType, list);
		return true;
	}
}
