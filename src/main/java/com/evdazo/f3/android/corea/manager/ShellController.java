/*
 * Turns the JSON array that GetClientParams saved into TTShellItems, in the stored order. With
 * nothing saved, it returns an empty list.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.Context;

import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The shell's items, as GetClientParams saved them from the server's app config.
 */
public class ShellController {

	public static List<TTShellItem> getShellTabbarList(Context context) {
		List<TTShellItem> list = new ArrayList<TTShellItem>();
		String saved = new PreferencesManager(context).getShellItems();
		if (StringUtil.isNullOrEmpty(saved)) {
			return list;
		}
		try {
			JSONArray items = new JSONArray(saved);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				// A missing field becomes "" or 0, and a ModuleID of 0 is the case
				// startModuleIntent treats as unknown.
				list.add(new TTShellItem(item.optString("Title"), item.optInt("ModuleID"),
						item.optInt("ModuleTypeID"), item.optString("Url")));
			}
		} catch (Exception e) {
			// On a parse error, the items read before the error are still returned.
			LogManager.logEx(e);
		}
		return list;
	}
}
