/*
 * Feeds the inbox grid from TTMsgTypeManager.getMsgTypes, whose types already carry their unread
 * counts, and binds each type into a recycled icon cell. The list is read in the constructor and
 * again only when setItemList is called, so after messages or types change the owner must call
 * setItemList and then notifyDataSetChanged.
 */
package com.evdazo.f3.android.module.pushcentre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.ec690597.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox grid: each message type with its icon, its name (greyed when blocked) and its unread
 * count.
 */
public class MsgTypeAdapter extends BaseAdapter {

	private Context context;
	private List<TTMessageType> items = new ArrayList<TTMessageType>();

	public MsgTypeAdapter(Context context) {
		this.context = context;
		setItemList();
	}

	/** Reloads the types from the database. */
	public void setItemList() {
		items = TTMsgTypeManager.getMsgTypes(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the database row _id (getId), not the server's type id (getTypeId).
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are recycled, so every field below is set on each call and a reused cell never
		// keeps the previous type's colour, count or icon.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.module_pushcentre_inbox_icon_item,
					parent, false);
		}
		TTMessageType type = items.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.msgtype_name);
		name.setText(type.getTypeName());
		// Any status other than the block value gets the open colour.
		name.setTextColor(context.getResources().getColor(type.getStatus() == Constants.MSGTYPE_STATUS_BLOCK
				? R.color.pushcentre_type_blocked : R.color.pushcentre_type_open));
		TextView count = (TextView) convertView.findViewById(R.id.msgtype_count);
		// The int is joined to an empty string to make text, because setText(int) would take the
		// number as a string resource id.
		count.setText("" + type.unreadCount);
		// A zero count hides the badge instead of showing 0.
		count.setVisibility(type.unreadCount > 0 ? View.VISIBLE : View.GONE);
		// The URL is the module server base, the get-file path and the icon key joined with no
		// separator, and the image loader fills the cell's ImageView from it.
		ImageLoader.getInstance().displayImage(Constants.getModuleInterfaceServer(context)
				+ Constants.PUSHB_INTERFACE_GETFILE + type.getIconKey(),
				(ImageView) convertView.findViewById(R.id.msgtype_icon));
		return convertView;
	}
}
