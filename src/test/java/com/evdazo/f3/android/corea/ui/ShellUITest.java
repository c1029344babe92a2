/*
 * Starts ShellUI against the stub server and checks that it opens HomePage straight away. It then
 * checks that the list fills from the server's app configuration and that tapping the first item
 * opens HomePage again with that item's title, module type 101 and activity level 1.
 */
package com.evdazo.f3.android.corea.ui;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.module.covera.old.HomePage;
import com.evdazo.f3.ec690597.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellUITest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@Test
	public void launcherShowsTheCoverThenListsTheAppConfigItemsAndOpensOne() throws Exception {
		final ShellUI shell = Robolectric.buildActivity(ShellUI.class).setup().get();
		// The cover is the first activity started, before the list has loaded.
		assertEquals(HomePage.class.getName(),
				shadowOf(shell).getNextStartedActivity().getComponent().getClassName());

		final ListView list = (ListView) shell.findViewById(R.id.shell_list);
		// The items come from the server, so the test waits until at least one is in the adapter.
		waitFor("the shell items", () -> list.getAdapter().getCount() >= 1);
		// Measuring and laying out the list gives it child views, so performItemClick has a row to
		// click at position 0.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("封面", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(shell).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), opened.getComponent().getClassName());
		assertEquals("封面", opened.getStringExtra("title"));
		assertEquals(101, opened.getIntExtra("module_type", 0));
		assertEquals(1, opened.getIntExtra("activity_level", 0));
	}
}
