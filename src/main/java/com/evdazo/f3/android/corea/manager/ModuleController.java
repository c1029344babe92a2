/*
 * Maps a module id, as a shell item gives it, to that module's entry activity and starts the
 * activity with the common extras. Circle (snsc) items also get extras parsed from their link. An
 * unknown id starts nothing and only toasts the title.
 */
package com.evdazo.f3.android.corea.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evdazo.f3.android.corea.ui.ShellUI;
import com.evdazo.f3.android.corea.ui.WebViewUI;
import com.evdazo.f3.android.module.covera.old.HomePage;
import com.evdazo.f3.android.module.snsc.YYCircle;
import com.evdazo.f3.android.module.snsc.ui.SnsTopicActivity;
import com.evdazo.f3.android.module.csa.CsMainUI;
import com.evdazo.f3.android.module.ecd.ui.HomeUI;
import com.evdazo.f3.android.module.pushcentre.InboxIconUI;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.SNSPreferencesManager;

import java.util.Arrays;

/**
 * Opens a module's entry screen. The module id names the module, the module type its instance
 * on the platform.
 */
public class ModuleController {

	/**
	 * These are the values that ShellController reads from each item's ModuleID.
	 */
	public static final int MODULE_COVERA = 1;
	public static final int MODULE_CSA = 6;
	public static final int MODULE_PUSHCENTRE = 7;
	public static final int MODULE_PICA = 8;

	public static final int MODULE_SNSC = 55;

	public static final int MODULE_INFOA = 91;

	public static final int MODULE_NEWSB = 92;

	/** A web page in the in-app browser; the item's url is the page. */
	public static final int MODULE_WEBVIEW = 41;

	/** The mall (ecd). */
	public static final int MODULE_ECD = 42;

	public static void startModuleIntent(Activity activity, String title, int moduleId,
			int moduleTypeId, String pmurl) {
		Class<?> entry;
		switch (moduleId) {
		case MODULE_COVERA:
			entry = HomePage.class;
			break;
		case MODULE_SNSC:
			entry = SnsTopicActivity.class;
			break;
		case MODULE_CSA:
			entry = CsMainUI.class;
			break;
		case MODULE_WEBVIEW:
			entry = WebViewUI.class;
			break;
		case MODULE_ECD:
			entry = HomeUI.class;
			break;
		case MODULE_PICA:
			entry = com.evdazo.f3.android.module.pica.HomeUI.class;
			break;
		case MODULE_INFOA:
			entry = com.evdazo.f3.android.module.infoa.NewsListUI.class;
			break;
		case MODULE_NEWSB:
			entry = com.evdazo.f3.android.module.newsb.HomeUI.class;
			break;
		case MODULE_PUSHCENTRE:
			entry = InboxIconUI.class;
			break;
		default:
			entry = null;
			break;
		}
		// Any id without a case, including 0 for an item that lacked ModuleID, ends here.
		if (entry == null) {
			EasyToast.showShort(activity, title);
			return;
		}
		Intent intent = new Intent(activity, entry);
		intent.putExtra("title", title);
		intent.putExtra("module_type", moduleTypeId);
		// The level is 1 when the caller is the shell and 2 otherwise.
		intent.putExtra("activity_level", activity instanceof ShellUI ? 1 : 2);
		intent.putExtra("url", pmurl);
		// Only the circle module needs these extras. Parsing them can throw, and if it does, no
		// screen is started.
		if (moduleId == MODULE_SNSC) {
			putCircleExtras(activity, intent, pmurl);
		}
		activity.startActivity(intent);
	}

	/**
	 * The circle's extras from its item's link "cid=..&name=..&isAt=..&isEnablePublicTopics=..
	 * &defaultCircle=..&hideMsisdn=..&admins=uid,uid": the logged-in user is admin when listed.
	 */
	private static void putCircleExtras(Activity activity, Intent intent, String pmurl) {
		// The "?" prefix makes Uri treat the bare "cid=3&name=A" string as a query, so
		// getQueryParameter("cid") gives "3".
		Uri link = Uri.parse("?" + pmurl);
		// Throws NumberFormatException if cid is missing or not a number. Nothing here catches it.
		int cid = Integer.parseInt(link.getQueryParameter("cid"));
		String name = link.getQueryParameter("name");
		// The uid is turned into a decimal string so it can be compared with the comma-separated
		// entries of admins.
		String uid = String.valueOf(new SNSPreferencesManager(activity).getUID());
		intent.putExtra("cid", cid);
		intent.putExtra("moduleName", name);
		// Only an exact match counts. For example, with admins "12,34" a uid of 34 gives isAdmin
		// 1, but "12, 34" with a space would give 0. A missing admins parameter throws.
		intent.putExtra("isAdmin", Arrays.asList(link.getQueryParameter("admins").split(",")).contains(uid) ? 1 : 0);
		intent.putExtra("isAt", Integer.parseInt(link.getQueryParameter("isAt")));
		// Only the exact value "1" turns public topics on. Any other value, or none, turns them
		// off.
		intent.putExtra("isEnablePublicTopics", "1".equals(link.getQueryParameter("isEnablePublicTopics")));
		intent.putExtra("cur_topic", new YYCircle(cid, name, Integer.parseInt(link.getQueryParameter("defaultCircle")),
				Integer.parseInt(link.getQueryParameter("hideMsisdn"))));
	}
}
