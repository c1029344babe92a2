package com.evdazo.f3.android.corea.ui;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewUITest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	/** Fetches a page of the stand-in server as the WebView would. */
	private static String fetch(String url) throws Exception {
		return AsyncHttpClient.execute("GET", url, null, new int[1], 10000);
	}

	/** The argument of the page's F3JSBridge.invoke("uploadLocalFile", ...) call. */
	private static String uploadArgs(String page) {
		Matcher m = Pattern.compile("JSON\\.stringify\\((\\{.*?\\})\\)").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/** A picture in the gallery: a file and the media-store row the picker's uri points at. */
	private static Uri galleryPicture(int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery_" + width + ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.paths.put(width, file.getAbsolutePath());
		return Uri.parse("content://media/external/images/media/" + width);
	}

	/** The device's media store, as far as the picker's answer needs it: a picture's _data path. */
	public static class Gallery extends ContentProvider {
		static final Map<Integer, String> paths = new HashMap<Integer, String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { paths.get(Integer.valueOf(uri.getLastPathSegment())) });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String unescapeJs(String s) {
		Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Opens UploadLocalFile as the browser does for the page's call, and answers its picker. */
	private static UploadLocalFile pickFromAlbum(WebView page, String args, Uri picture) {
		UploadLocalFile.mWebView = page;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadLocalFile.class);
		intent.putExtra("data", args);
		intent.putExtra("callback", "onUploaded");
		UploadLocalFile upload = Robolectric.buildActivity(UploadLocalFile.class, intent).setup().get();
		Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
		return upload;
	}

	private static String pageCallback(final WebView page) throws Exception {
		waitFor("the page's callback", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:onUploaded("));
		String js = shadowOf(page).getLastLoadedUrl();
		return unescapeJs(js.substring(js.indexOf('(') + 1, js.length() - 1));
	}

	@Test
	public void albumPictureIsScaledToTheAskedWidthAndUploadedForThePage() throws Exception {
		JsonObject user = AppTestSupport.login();
		String args = uploadArgs(fetch(server.base() + "/wap/upload.php?userId=" + user.get("UserId").getAsString()));
		WebView page = new WebView(RuntimeEnvironment.getApplication());
		UploadLocalFile upload = pickFromAlbum(page, args, galleryPicture(790, 300));

		String reply = pageCallback(page);
		JsonObject stored = JsonParser.parseString(reply.substring(1, reply.length() - 1)).getAsJsonObject();
		assertEquals(395, stored.get("width").getAsInt());
		assertEquals(150, stored.get("height").getAsInt());
		assertEquals(200, status(stored.get("url").getAsString()));
		assertTrue(upload.isFinishing());
	}

	@Test
	public void aRefusedUploadIsToldToThePage() throws Exception {
		JsonObject user = AppTestSupport.login();
		String args = uploadArgs(fetch(server.base() + "/wap/upload.php?userId=" + user.get("UserId").getAsString()));
		WebView page = new WebView(RuntimeEnvironment.getApplication());
		pickFromAlbum(page, args.replaceAll("\"token\":\"\\w+\"", "\"token\":\"expired\""), galleryPicture(300, 200));
		assertEquals("'upload_error'", pageCallback(page));

		assertEquals(0, server.data().getAsJsonObject("web").getAsJsonObject("uploads").size());
	}

	private static int status(String url) throws Exception {
		int[] status = new int[1];
		AsyncHttpClient.execute("GET", url, null, status, 10000);
		return status[0];
	}
}
