package com.evdazo.f3.android;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.ui.ShellUI;
import com.evdazo.f3.ec690597.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the launcher with the stand-in server in-process, prints what its screen shows
 * and writes a PNG of it to target/start.png. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.startServer();
		final ShellUI shell = Robolectric.buildActivity(ShellUI.class).setup().get();
		Intent cover = shadowOf(shell).getNextStartedActivity();
		final ListView list = (ListView) shell.findViewById(R.id.shell_list);
		waitFor("the shell items", () -> list.getAdapter().getCount() > 0);
		View root = shell.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);

		System.out.println("== " + shell.getString(R.string.Global_AppName) + " ==");
		System.out.println("cover shown at launch: " + cover.getComponent().getShortClassName());
		System.out.println("title: " + ((TextView) shell.findViewById(R.id.tv_title)).getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("item " + (i + 1) + ": " + list.getAdapter().getItem(i));
		}
		printButtons(root);

		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to " + png.getPath());
	}

	private static void printButtons(View view) {
		if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
			System.out.println("button: " + ((Button) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
