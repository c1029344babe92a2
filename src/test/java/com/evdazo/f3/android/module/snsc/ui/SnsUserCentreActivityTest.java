/*
 * Drives the user-centre screen end to end against a stub server under Robolectric. Each test
 * starts the server and logs in. open() then walks from the shell through the circle's topic list
 * to the centre of one topic's author, by clicking that row's photo. Helpers read the centre's
 * topic adapter (mids, row), and others read or change the server's JSON data directly (post,
 * personalUser, of). This lets tests seed topics before a screen fetches them and check what the
 * screens wrote back. The cases cover the profile with paged topics, the contact bar, likes and
 * shares, the nickname prompt before a share, and results returned from the topic details screen.
 */
package com.evdazo.f3.android.module.snsc.ui;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.ui.ShareFragmentActivity;
import com.evdazo.f3.android.corea.ui.ShareSheetTest;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.snsc.adapter.SnsCenterTopicAdapter;
import com.evdazo.f3.android.module.snsc.adapter.SnsTopicAdapter;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec690597.android.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SnsUserCentreActivityTest {

	/**
	 * Replaced in setUp before each test. Its data() JSON is what the screens are served and what
	 * the tests inspect, so seeding must happen before the screen that reads it is opened.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		AppTestSupport.login();
	}

	/** Opens the circle from the shell, then the centre of the author of topic mid from its row's photo. */
	private SnsUserCentreActivity open(int mid) throws Exception {
		Activity shell = Robolectric.buildActivity(UI.class).setup().get();
		// Starts every shell item whose module is the circle, the way the shell would. The first
		// started intent is the one picked up below.
		for (JsonElement e : server.data().getAsJsonObject("app").getAsJsonArray("ShellItems")) {
			JsonObject item = e.getAsJsonObject();
			if (item.get("ModuleID").getAsInt() == ModuleController.MODULE_SNSC) {
				ModuleController.startModuleIntent(shell, item.get("Title").getAsString(), ModuleController.MODULE_SNSC,
						item.get("ModuleTypeID").getAsInt(), item.get("Url").getAsString());
			}
		}
		// Robolectric does not launch started activities itself, so the intent is taken from the
		// shell's shadow and built here. The list screen is kept in a field so its own started
		// intents can be read.
		list = Robolectric.buildActivity(SnsTopicActivity.class, shadowOf(shell).getNextStartedActivity()).setup()
				.get();
		final ListView topics = ((PullToRefreshListView) list.findViewById(R.id.lv_sns_topic_list))
				.getRefreshableView();
		final SnsTopicAdapter adapter = (SnsTopicAdapter) ((HeaderViewListAdapter) topics.getAdapter())
				.getWrappedAdapter();
		// Topics arrive asynchronously, so this polls until the adapter holds a row for mid.
		waitFor("the topics", () -> adapter.getItemByMid(mid) != null);
		// The row view is built straight from the adapter rather than taken from a laid-out list,
		// so a row that is not on screen can still be clicked.
		adapter.getView(adapter.getList().indexOf(adapter.getItemByMid(mid)), null, topics)
				.findViewById(R.id.d_logo_iv).performClick();
		final SnsUserCentreActivity centre = Robolectric
				.buildActivity(SnsUserCentreActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// A non-empty user name marks the profile answer as arrived.
		waitFor("the profile", () -> ((TextView) centre.findViewById(R.id.userName)).length() > 0);
		return centre;
	}

	/**
	 * The topic list screen from the latest open() call.
	 */
	private SnsTopicActivity list;

	/**
	 * The centre's topic list carries header views, which is why adapter() unwraps a
	 * HeaderViewListAdapter.
	 */
	private static ListView listView(SnsUserCentreActivity centre) {
		return (ListView) centre.findViewById(R.id.ptz_scroll_view);
	}

	private static SnsCenterTopicAdapter adapter(SnsUserCentreActivity centre) {
		return (SnsCenterTopicAdapter) ((HeaderViewListAdapter) listView(centre).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Mids in adapter order, that is, in display order. The adapter is looked up again on each
	 * step, so the list reflects the contents at the moment of the call.
	 */
	private static List<Integer> mids(SnsUserCentreActivity centre) {
		List<Integer> mids = new ArrayList<Integer>();
		for (int i = 0; i < adapter(centre).getCount(); i++) {
			mids.add(adapter(centre).getItem(i).getMid());
		}
		return mids;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole window through its decor view.
	 */
	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * Casts to BitmapDrawable, so callers first wait until the image holds one; otherwise the cast
	 * throws.
	 */
	private static int centrePixel(View image) {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** True when the colours differ by a few steps at most in each channel. */
	private static boolean near(int a, int b) {
		// Checks the four 8-bit channels of an ARGB int at shifts 0, 8, 16 and 24. For example,
		// 0xff5c6bc0 against 0xff5e6bc0 differs by 2 in one channel, so near is true; a difference
		// of 5 in any channel gives false.
		for (int shift = 0; shift < 32; shift += 8) {
			if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > 4) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Appends a topic by uid to the server's topics, with empty image, like, comment and share
	 * arrays. Its addtime grows with mid, so a higher mid is later, and the expected orders below
	 * follow that.
	 */
	private void post(int mid, int uid) {
		JsonObject t = new JsonObject();
		t.addProperty("mid", mid);
		t.addProperty("cid", 1);
		t.addProperty("uid", uid);
		t.addProperty("type", 0);
		t.addProperty("mcontent", "话题" + mid);
		t.addProperty("addtime", 1700000000 + mid);
		t.addProperty("istop", 0);
		t.addProperty("state", 0);
		for (String key : new String[] { "imgurl", "thumbups", "comments", "shares" }) {
			t.add(key, new JsonArray());
		}
		server.data().getAsJsonObject("snsc").getAsJsonArray("topics").add(t);
	}

	@Test
	public void tappingAPhotoOpensTheAuthorsProfileAndTopicsPagedAsTheListScrolls() throws Exception {
		// Six more topics by the author of topic 13 push that author past one page. As the
		// expected lists show, the first page holds ten topics and the next page brings the two
		// oldest.
		for (int mid = 14; mid <= 19; mid++) {
			post(mid, 20002);
		}
		final SnsUserCentreActivity centre = open(13);
		assertEquals("阿梅", text(centre, R.id.userName));
		assertEquals("爱看电影的阿梅", text(centre, R.id.tv_signature));
		assertEquals(R.drawable.sign_name_female, shadowOf(((ImageView) centre.findViewById(R.id.iv_gender))
				.getDrawable()).getCreatedFromResId());
		final View header = centre.findViewById(R.id.login_iv);
		final View photo = centre.findViewById(R.id.headPhoto);
		// The photos load asynchronously. The header image is compared with the profile photo at
		// their centre pixels with a tolerance rather than exact equality.
		waitFor("the photos", () -> ((ImageView) photo).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) header).getDrawable() instanceof BitmapDrawable
				&& near(centrePixel(header), centrePixel(photo)));
		waitFor("the topics", () -> adapter(centre).getCount() == 10);
		// Newest first: the six seeded topics, then the author's older ones.
		assertEquals(Arrays.asList(19, 18, 17, 16, 15, 14, 13, 10, 7, 5), mids(centre));
		assertEquals("TA的话题", text(centre, R.id.tv_ta_topic));

		// Laying the list out 100000 pixels tall at width 480 puts every loaded row in view before
		// the idle scroll state is reported.
		ListView list = listView(centre);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		// AbsListView keeps the listener in a private field, so it is read by reflection and told
		// directly that scrolling went idle, as it would be when a fling ends.
		Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
		field.setAccessible(true);
		((AbsListView.OnScrollListener) field.get(list)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Waits at most 500 × 20 ms, about 10 seconds, for OkHttp's dispatcher to finish the page
		// request.
		for (int i = 0; i < 500 && centre.sOkHttpClient.getDispatcher().getRunningCallCount() > 0; i++) {
			Thread.sleep(20); // the page's answer comes in; the UI thread does not run meanwhile
		}
		list.layout(0, 0, 480, 99999); // a frame drawn then finds the list as the UI thread left it
		waitFor("the older topics", () -> adapter(centre).getCount() == 12);
		// The second page appends topics 3 and 1 after the first ten.
		assertEquals(Arrays.asList(3, 1), mids(centre).subList(10, 12));

		// The info tab swaps the adapter's content for a single info row, which is built by hand
		// below.
		centre.findViewById(R.id.tv_ta_info).performClick();
		assertEquals(1, adapter(centre).getCount());
		View info = adapter(centre).getView(0, null, list);
		assertEquals("阿梅", text(info, R.id.tv_info_name));
		assertEquals("女", text(info, R.id.tv_info_sex));
		assertEquals("13800000002", text(info, R.id.tv_info_mobile));
		assertEquals("爱看电影的阿梅", text(info, R.id.tv_info_signature));
	}

	@Test
	public void aPublicNumberCanBeDialledTextedAndSavedAHiddenOneOrYourOwnHasNoBar() throws Exception {
		// Topic 13's author has a public number. The bar is shown, and each of its buttons starts
		// an intent that carries that number.
		SnsUserCentreActivity centre = open(13);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_call_bottom_bar).getVisibility());
		centre.findViewById(R.id.tv_make_phone_call).performClick();
		Intent dial = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		centre.findViewById(R.id.tv_send_msg).performClick();
		Intent sms = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
		centre.findViewById(R.id.tv_save_to_contact).performClick();
		Intent contact = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("阿梅", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("13800000002", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

		// For topic 11's author there is no bar, and the info row shows the number with its middle
		// masked.
		centre = open(11);
		assertEquals("老周", text(centre, R.id.userName));
		assertEquals(View.GONE, centre.findViewById(R.id.ll_call_bottom_bar).getVisibility());
		centre.findViewById(R.id.tv_ta_info).performClick();
		assertEquals("138****0003", text(adapter(centre).getView(0, null, listView(centre)), R.id.tv_info_mobile));

		// With the logged-in user's photo cleared on the server, their own centre (opened here
		// through topic 12) is expected to show a header whose centre pixel is exactly 0xff5c6bc0.
		personalUser(0).addProperty("Photo", "");
		centre = open(12);
		assertEquals("我的话题", text(centre, R.id.tv_ta_topic));
		assertEquals(View.GONE, centre.findViewById(R.id.ll_call_bottom_bar).getVisibility());
		final View header = centre.findViewById(R.id.login_iv);
		waitFor("the header picture", () -> ((ImageView) header).getDrawable() instanceof BitmapDrawable);
		assertEquals(0xff5c6bc0, centrePixel(header));
	}

	/**
	 * The tests treat index 0 as the logged-in user, whose name and photo the nickname test checks
	 * after saving.
	 */
	private JsonObject personalUser(int i) {
		return server.data().getAsJsonObject("personalcentre").getAsJsonArray("users").get(i).getAsJsonObject();
	}

	private JsonArray of(int mid, String kind) {
		// Assumes topic mid sits at index mid - 1 of the server's topics, for example mid 13 at
		// index 12. This holds only while mids run on without gaps.
		return server.data().getAsJsonObject("snsc").getAsJsonArray("topics").get(mid - 1).getAsJsonObject()
				.getAsJsonArray(kind);
	}

	private static View row(SnsUserCentreActivity centre, int mid) {
		// Builds the row afresh so it shows the item's current state. indexOf gives -1 when mid is
		// not loaded, so callers wait for the row first.
		return adapter(centre).getView(mids(centre).indexOf(mid), null, listView(centre));
	}

	@Test
	public void aTopicOfTheCentreIsLikedAndSharedAsInTheList() throws Exception {
		new GetClientParams(RuntimeEnvironment.getApplication()).run();
		final SnsUserCentreActivity centre = open(13);
		waitFor("the topics", () -> mids(centre).contains(13));
		row(centre, 13).findViewById(R.id.rl_like).performClick();
		// The like goes to the server. The item's isthumbup turning 1 marks the answer, after
		// which the server records uid 10001 as the first thumbup.
		waitFor("the like", () -> adapter(centre).getItemByMid(13).isthumbup() == 1);
		assertEquals("赞 1", text(row(centre, 13), R.id.like_cb));
		assertEquals(10001, of(13, "thumbups").get(0).getAsJsonObject().get("uid").getAsInt());

		row(centre, 13).findViewById(R.id.rl_share).performClick();
		// The topic's text is what the sheet will share, read from the static mContent.
		assertTrue(centre.shareDialog.isShowing());
		assertEquals("今晚小区有露天电影", ShareFragmentActivity.mContent);
		ShareSheetTest.tap((GridView) centre.shareDialog.findViewById(R.id.share_gv), "新浪微博");
		Intent weibo = shadowOf(centre).getNextStartedActivity();
		// A successful Weibo result is fed back by hand. The count reaching 2 means the topic
		// already had one share, and the new entry at index 1 carries the user's uid.
		shadowOf(centre).receiveResult(weibo, ShareSheetTest.weibo(weibo, true), null);
		waitFor("the share counted", () -> adapter(centre).getItemByMid(13).getSharecount() == 2);
		assertEquals("分享 2", text(row(centre, 13), R.id.tv_share));
		assertEquals(10001, of(13, "shares").get(1).getAsJsonObject().get("uid").getAsInt());

	}

	@Test
	public void sharingWithoutANicknameAsksForOneThenSharesAndTellsTheListTheUsersInfoChanged() throws Exception {
		// An empty saved nickname for user 10001 makes the share open the complete-info dialog
		// instead of the share sheet.
		new PreferencesManager(RuntimeEnvironment.getApplication()).saveUserCentreName("10001", "");
		final SnsUserCentreActivity centre = open(12);
		waitFor("the topics", () -> mids(centre).contains(12));
		row(centre, 12).findViewById(R.id.rl_share).performClick();
		Dialog complete = ShadowDialog.getLatestDialog();
		assertFalse(centre.shareDialog.isShowing());
		complete.findViewById(R.id.iv_complete_header_edit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_header_picture).performClick();
		Intent pick = shadowOf(centre).getNextStartedActivity();
		// Picking returns a content URI and leads to a crop request. The test writes a 100-pixel
		// picture to the crop's output path before answering OK, so the dialog's photo is expected
		// to be 100 wide.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		Intent crop = shadowOf(centre).getNextStartedActivity();
		SnsTopicActivityTest.writePicture(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 100);
		shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent());
		final ImageView photo = (ImageView) complete.findViewById(R.id.civ_complete_info_hearder);
		waitFor("the uploaded photo", () -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 100);
		((EditText) complete.findViewById(R.id.et_complete_info_nickname)).setText("林林");
		// Confirming saves the name and photo to the server, and only then does the share sheet
		// open.
		complete.findViewById(R.id.tv_complete_info_comfirm).performClick();
		waitFor("the share sheet", () -> centre.shareDialog.isShowing());
		assertEquals("林林", personalUser(0).get("Name").getAsString());
		assertTrue(personalUser(0).get("Photo").getAsString().contains("/userfiles/"));
		assertEquals("圈子公告：请文明发言", ShareFragmentActivity.mContent);
		// Leaving returns RESULT_OK with the loacalUserInfoChanged extra, spelled as the code
		// reads it.
		centre.findViewById(R.id.centre_btn_exit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
		assertTrue(shadowOf(centre).getResultIntent().getBooleanExtra("loacalUserInfoChanged", false));
	}

	/** The details screen has had its topic from the server: its loading dialog is gone. */
	private static boolean loaded() {
		// Also true when no dialog has been shown yet, since null is not a ProgressDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return !(dialog instanceof ProgressDialog && dialog.isShowing());
	}

	@Test
	public void aTopicOpenedFromTheCentreShowsItsLikeCommentAndDeletionOnReturn() throws Exception {
		final SnsUserCentreActivity centre = open(13);
		waitFor("the topics", () -> mids(centre).contains(13) && mids(centre).contains(10));
		// Tapping a row starts the details screen. Robolectric does not run it, so it is built
		// from the started intent.
		row(centre, 13).findViewById(R.id.topic_root_ll).performClick();
		Intent opened = shadowOf(centre).getNextStartedActivity();
		final SnsTopicDetailsActivityNew_New details = Robolectric
				.buildActivity(SnsTopicDetailsActivityNew_New.class, opened).setup().get();
		waitFor("the topic", () -> text(details, R.id.bottom_bar_comment_tv).length() > 0 && loaded());
		details.findViewById(R.id.rl_like).performClick();
		waitFor("the like", () -> of(13, "thumbups").size() == 1);
		// The comment screen's result is forwarded to the details screen by hand, since
		// Robolectric routes no results.
		details.findViewById(R.id.rl_comment).performClick();
		Intent editor = shadowOf(details).getNextStartedActivity();
		SnsTopicCommentActivity comment = Robolectric.buildActivity(SnsTopicCommentActivity.class, editor).setup()
				.get();
		((TextView) comment.findViewById(R.id.msg_et)).setText("好看");
		comment.findViewById(R.id.msg_send_btn).performClick();
		shadowOf(details).receiveResult(editor, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		waitFor("the comment", () -> of(13, "comments").size() == 1 && details.commentList.size() == 1);
		details.findViewById(R.id.d_logo_iv).performClick();
		assertEquals(1, shadowOf(details).getNextStartedActivity().getIntExtra("cid", 0));
		details.finish();
		// After the details screen finishes, its result goes back to the centre, whose row for 13
		// must show the like and the comment made there.
		shadowOf(centre).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		assertEquals("赞 1", text(row(centre, 13), R.id.like_cb));
		assertEquals("评论 1", text(row(centre, 13), R.id.tv_comment));

		row(centre, 10).findViewById(R.id.topic_root_ll).performClick();
		opened = shadowOf(centre).getNextStartedActivity();
		final SnsTopicDetailsActivityNew_New other = Robolectric
				.buildActivity(SnsTopicDetailsActivityNew_New.class, opened).setup().get();
		waitFor("the other topic", () -> text(other, R.id.bottom_bar_comment_tv).length() > 0 && loaded());
		// Deleting topic 10 from its details screen finishes that screen. The centre drops the row
		// when it is given the result.
		other.findViewById(R.id.item_more_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		waitFor("the deletion", other::isFinishing);
		shadowOf(centre).receiveResult(opened, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
		assertFalse(mids(centre).contains(10));
	}
}
