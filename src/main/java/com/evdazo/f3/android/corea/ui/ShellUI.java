/*
 * Sets the shell layout before the base class binds views, opens HomePage on a fresh start only,
 * and lists the shell items by title. The list is filled twice: first from what ShellController
 * holds, then again on the UI thread after GetClientParams has run on a background thread. A row
 * tap opens that item's module through ModuleController.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.manager.ShellController;
import com.evdazo.f3.android.corea.manager.TTShellItem;
import com.evdazo.f3.android.module.covera.old.HomePage;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the shell's items from the app config and opens each module. The cover
 * shows over it at launch.
 */
public class ShellUI extends UI implements AdapterView.OnItemClickListener {

	private ListView listView;
	private List<TTShellItem> items = new ArrayList<TTShellItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, because the base onCreate calls initUIResource, which looks
		// up shell_list and the title bar.
		setContentView(R.layout.framework_shell);
		super.onCreate(savedInstanceState);
		// Skipped when the activity is recreated with saved state, so HomePage does not open a
		// second time.
		if (savedInstanceState == null) {
			startActivity(new Intent(this, HomePage.class));
		}
	}

	@Override
	public void initUIResource() {
		super.initUIResource();
		tbShowButtonLeft(false);
		tbSetBarTitleText(getString(R.string.Global_AppName));
		listView = (ListView) findViewById(R.id.shell_list);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initUIData() {
		showItems();
		// GetClientParams runs off the main thread, and the list is rebuilt on the UI thread once
		// it returns.
		new Thread(new Runnable() {
			public void run() {
				new GetClientParams(ShellUI.this).run();
				runOnUiThread(new Runnable() {
					public void run() {
						showItems();
					}
				});
			}
		}).start();
	}

	private void showItems() {
		// The field is replaced together with the adapter, so row positions in onItemClick index
		// the same list that was drawn.
		items = ShellController.getShellTabbarList(this);
		List<String> titles = new ArrayList<String>();
		for (TTShellItem item : items) {
			titles.add(item.getTitle());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.framework_shell_item, titles));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position matches the list that showItems last stored.
		TTShellItem item = items.get(position);
		ModuleController.startModuleIntent(this, item.getTitle(), item.getModuleId(),
				item.getModuleType(), item.getUrl());
	}
}
