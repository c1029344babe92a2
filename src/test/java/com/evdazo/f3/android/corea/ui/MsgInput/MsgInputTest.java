/*
 * Exercises the message input fragment and the face-aware text views under Robolectric. Host adds
 * MsgInputFragment and records what its two onSend callbacks receive. The tests pick faces from
 * the grid, which inserts [faceNNN] tags that show as image spans. They also check that one delete
 * removes a whole tag, that sending hands the raw tag text to the host and empties the field, that
 * the 1500-character limit holds, and that FaceTextView renders faces, @names and tappable links.
 * assertFaces checks each image span's start, its nine-character extent and the drawable it came
 * from.
 */
package com.evdazo.f3.android.corea.ui.MsgInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.evdazo.f3.ec690597.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MsgInputTest {

	/** A host as CsMainUI and the topic screen are: a fragment activity that is the OnMsgListener. */
	public static class Host extends FragmentActivity implements OnMsgListener {
		/**
		 * The last text and pictures each onSend overload received; both stay null until a send
		 * happens, which anEmptyMessageIsNotSent relies on.
		 */
		String sent;
		String picText;
		String[] pictures;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Adding the fragment in onCreate means setup() leaves its views findable by id and
			// the fragment findable under android.R.id.content.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MsgInputFragment()).commit();
		}

		@Override
		public void onSend(String msg) {
			sent = msg;
		}

		@Override
		public void onSend(String msg, String[] pictures) {
			picText = msg;
			this.pictures = pictures;
		}
	}

	/**
	 * Every tag such as [face001] is nine characters, so each span must end at its start plus 9.
	 * spans[i] is compared with starts[i], so callers must list the expected faces in the order
	 * getSpans returns them.
	 */
	private static void assertFaces(Spanned text, int[] starts, int[] faces) {
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		// The text is the failure message, so a wrong span count shows what was being checked.
		assertEquals(text.toString(), starts.length, spans.length);
		for (int i = 0; i < starts.length; i++) {
			ImageSpan span = spans[i];
			assertEquals(starts[i], text.getSpanStart(span));
			assertEquals(starts[i] + 9, text.getSpanEnd(span));
			assertEquals(faces[i], shadowOf(span.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void pickedFacesShowAsImagesDeleteWholeAndAreSent() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		MsgInputFragment fragment = (MsgInputFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		FaceEditText et = (FaceEditText) host.findViewById(R.id.msg_et);
		GridView faces = (GridView) host.findViewById(R.id.msg_face_gv);

		host.findViewById(R.id.msg_face_btn).performClick();
		assertTrue(fragment.isFaceShowing());
		// The grid offers 72 faces; the clicks below show that position 0 inserts face001 and
		// position 1 inserts face002.
		assertEquals(72, faces.getAdapter().getCount());

		et.setText("ab");
		et.setSelection(1);
		// With the cursor after 'a' (index 1), tile 1 inserts [face002] at 1 and leaves the cursor
		// at 10, so tile 0 then inserts at 10, giving a[face002][face001]b.
		faces.performItemClick(null, 1, 1);
		faces.performItemClick(null, 0, 0);
		assertEquals("a[face002][face001]b", et.getText().toString());
		assertFaces(et.getText(), new int[] {1, 10}, new int[] {R.drawable.face002, R.drawable.face001});

		// A single delete with the cursor just after [face001] removes all nine characters of that
		// tag and its span, not only the closing bracket.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("a[face002]b", et.getText().toString());
		assertFaces(et.getText(), new int[] {1}, new int[] {R.drawable.face002});

		// Sending passes the tag text unchanged to onSend, then clears the field and closes the
		// face panel.
		host.findViewById(R.id.msg_send_btn).performClick();
		assertEquals("a[face002]b", host.sent);
		assertEquals("", et.getText().toString());
		assertFalse(fragment.isFaceShowing());

		et.setText("看图");
		// The picture button goes through the two-argument onSend with the current text; only the
		// presence of the picture array is checked.
		host.findViewById(R.id.msg_pic_btn).performClick();
		assertEquals("看图", host.picText);
		assertNotNull(host.pictures);
	}

	@Test
	public void aFaceOverTheLengthLimitIsRefusedWithItsToast() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		FaceEditText et = (FaceEditText) host.findViewById(R.id.msg_et);
		StringBuilder text = new StringBuilder();
		// 1492 characters plus a nine-character tag would make 1501, one over the 1500 limit the
		// toast names, so the insert is refused and the length stays 1492.
		for (int i = 0; i < 1492; i++) {
			text.append('x');
		}
		et.setText(text);
		et.setSelection(1492);
		((GridView) host.findViewById(R.id.msg_face_gv)).performItemClick(null, 0, 0);
		assertEquals("输入内容最大为1500字", ShadowToast.getTextOfLatestToast());
		assertEquals(1492, et.getText().length());
	}

	@Test
	public void anEmptyMessageIsNotSent() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		((FaceEditText) host.findViewById(R.id.msg_et)).setText("  ");
		host.findViewById(R.id.msg_send_btn).performClick();
		assertEquals(null, host.sent);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void faceTextViewShowsFacesClickableLinksAndNames() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FaceTextView tv = new FaceTextView(activity);
		// One link, two faces and an @name ending in an underscore and digits; the name's colour
		// span stops before the following space, and the link becomes the single URLSpan.
		String text = "http://www.example.com/a 看[face001]和@小明_01 [face072]";
		tv.setText(text);
		Spanned shown = (Spanned) tv.getText();
		assertFaces(shown, new int[] {text.indexOf("[face001]"), text.indexOf("[face072]")}, new int[] {R.drawable.face001, R.drawable.face072});
		ForegroundColorSpan[] names = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
		assertEquals(1, names.length);
		assertEquals("@小明_01", shown.subSequence(shown.getSpanStart(names[0]), shown.getSpanEnd(names[0])).toString());

		activity.setContentView(tv);
		// An exact 2000px width and an unbounded height give the view a real layout, so the touch
		// below can be hit-tested against the text.
		tv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		tv.layout(0, 0, 2000, tv.getMeasuredHeight());
		// A touch near the start of the line, on the link.
		float x = tv.getTotalPaddingLeft() + 5;
		float y = tv.getTotalPaddingTop() + 2;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point make a tap; the link's URLSpan answers it by starting
		// an ACTION_VIEW intent for its URL on the activity.
		tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		tv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.example.com/a", opened.getDataString());
		assertEquals(1, shown.getSpans(0, shown.length(), URLSpan.class).length);
	}

	@Test
	public void facesStayInPlaceAfterStrayBracketsAndUnknownTags() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The stray '[' and the unknown tag [abc] must not shift matching: the face is still found
		// at index 8, where [face003] starts, in both view types.
		String text = "x[y[abc][face003]z";
		FaceEditText et = new FaceEditText(activity);
		et.setText(text);
		assertFaces(et.getText(), new int[] {8}, new int[] {R.drawable.face003});

		FaceTextView tv = new FaceTextView(activity);
		tv.setText(text);
		tv.initContent();
		assertFaces((Spanned) tv.getText(), new int[] {8}, new int[] {R.drawable.face003});
	}

	@Test
	public void aFaceGoesAtTheEndOfATextViewWithoutASelection() {
		FaceTextView tv = new FaceTextView(Robolectric.buildActivity(Activity.class).setup().get());
		tv.setText("ab");
		// A TextView has no selection here, so the face is appended and its tag starts at index 2,
		// right after 'ab'.
		tv.insertIcon(R.drawable.face001);
		assertEquals("ab[face001]", tv.getText().toString());
		assertFaces((Spanned) tv.getText(), new int[] {2}, new int[] {R.drawable.face001});
	}
}
