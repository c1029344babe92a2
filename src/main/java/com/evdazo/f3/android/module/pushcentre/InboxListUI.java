/*
 * Shows the stored push messages in a list and keeps it current. initUIResource sets up the title
 * bar, the list and a broadcast receiver. initUIData refills the list from TTMsgManager, and each
 * matching broadcast runs initUIData again. The menu screen answers through onActivityResult with
 * an item number that picks refresh, delete or close. The receiver registered in initUIResource is
 * unregistered in onDestroy.
 */
package com.evdazo.f3.android.module.pushcentre;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表: the messages of one type ("msgType" extra), or of every type when opened from the
 * grid's menu. Its menu (InboxMenuUI, "iconview" 0) refreshes, deletes the listed messages that
 * are not locked, or goes back to the grid.
 */
public class InboxListUI extends UI {

	/**
	 * Null when no "msgType" extra was passed; then the title is the inbox name and the list is
	 * loaded with no type filter.
	 */
	private TTMessageType msgType;
	private ListView listView;
	/**
	 * Filled in place by TTMsgManager and shared with the adapter and the delete loop, so it holds
	 * what the list shows.
	 */
	private List<TTMessage> messages = new ArrayList<TTMessage>();
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is in place for anything the base class's
		// onCreate does with the views.
		setContentView(R.layout.module_pushcentre_inbox_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUIResource() {
		super.initUIResource();
		msgType = (TTMessageType) getIntent().getSerializableExtra("msgType");
		tbSetBarTitleText(msgType == null ? getString(R.string.pushcentre_inbox) : msgType.getTypeName());
		tbSetButtonRightImg(R.drawable.framework_ic_menu_n, R.drawable.framework_ic_menu_p);
		tbGetButtonRight().setOnClickListener(this);
		listView = (ListView) findViewById(R.id.inbox_list);
		listView.setEmptyView(findViewById(R.id.inbox_list_empty));
		// Either of the two refresh broadcasts reloads the list, and an optional "msg" extra is
		// shown as a short toast.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				initUIData();
				String msg = intent.getStringExtra("msg");
				if (msg != null) {
					EasyToast.showShort(msg);
				}
			}
		};
		IntentFilter filter = new IntentFilter(Constants.BROADCAST_PUSHB_REFRESH_NOFIGY);
		filter.addAction(Constants.BROADCAST_PUSHB_REFRESH_INBOX_LIST);
		registerReceiver(receiver, filter);
	}

	@Override
	public void initUIData() {
		messages.clear();
		// The type id is passed as a string, so type 3 gives "3"; null asks for every type.
		TTMsgManager.getMessagesByMsgType(this, msgType == null ? null : "" + msgType.getTypeId(), messages);
		// A new adapter is set on each reload, and the list and its empty view follow it.
		listView.setAdapter(new ArrayAdapter<TTMessage>(this, R.layout.module_pushcentre_inbox_list_item,
				R.id.msg_title, messages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TTMessage msg = getItem(position);
				TextView title = (TextView) view.findViewById(R.id.msg_title);
				title.setText(msg.getTitle());
				// Status 0 is drawn in the unread colour, and every other status in the read
				// colour.
				title.setTextColor(getResources().getColor(msg.getStatus() == 0
						? R.color.pushcentre_msg_unread : R.color.pushcentre_msg_read));
				((TextView) view.findViewById(R.id.msg_content)).setText(msg.getContent());
				((TextView) view.findViewById(R.id.msg_time)).setText(msg.getSendTime());
				view.findViewById(R.id.msg_lock).setVisibility(msg.isLocked() ? View.VISIBLE : View.GONE);
				return view;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_top_right) {
			Intent intent = new Intent(this, InboxMenuUI.class);
			intent.putExtra("iconview", 0);
			// onActivityResult checks for request code 1001 before it reads the chosen item.
			startActivityForResult(intent, 1001);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 1001 || resultCode != RESULT_OK) {
			return;
		}
		// The menu's item codes are 9 for refresh, 5 for delete and 4 for close. A missing extra
		// gives 0, which does nothing.
		switch (data.getIntExtra("menu_item", 0)) {
		case 9:
			// The server refresh runs only when the user's number is known.
			if (!TextUtils.isEmpty(Engine.getMe(this).getMsisdn())) {
				new GetMsgNotifyThread(this, "0", false, true).start();
			}
			break;
		case 5:
			new AlertDialog.Builder(this).setTitle("提示").setMessage(R.string.msg_confirm_clear_msgtype)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Locked messages are kept. The loop only reads the list, and
							// initUIData clears and refills it afterwards, so nothing changes the
							// list during the loop.
							for (TTMessage msg : messages) {
								if (!msg.isLocked()) {
									TTMsgManager.deleteMessage(InboxListUI.this, msg.getId());
								}
							}
							initUIData();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		case 4:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
