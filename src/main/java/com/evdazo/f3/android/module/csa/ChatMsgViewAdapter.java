/*
 * Binds ChatMsgItem messages to chat rows. Incoming messages (isComMeg true) use a left layout
 * with the service icon, and outgoing ones use a right layout with the user's own avatar and a
 * send-status indicator. getItemViewType and getViewTypeCount split rows into these two types, so
 * a recycled convertView always has the matching layout and ViewHolder. Each bind sets a time
 * header that shows only on the first message with that time, then either text or a picture with
 * side-specific padding; clicking a picture opens every image in the list, starting at the one
 * clicked.
 */
package com.evdazo.f3.android.module.csa;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.util.DateTimeUtil;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference, so changes the caller makes appear after the adapter
	 * is notified.
	 */
	private List<ChatMsgItem> datas;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Avatar URL for incoming rows. getView reads it on every bind, so setIconUrl must be called
	 * before rows are drawn.
	 */
	private String iconUrl;
	/**
	 * Read once in the constructor from preferences for the current user id, so a later change is
	 * only picked up by a new adapter.
	 */
	private String userHeaderUrl;

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * getItemViewType must return values from 0 to getViewTypeCount() - 1; these two values fill
	 * that range.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Padding constants are in dp. The constructor converts them to px and overwrites the initial
	 * field values. The ARROW width goes on the side where the bubble's arrow sits: left for
	 * incoming rows, right for outgoing ones.
	 */
	private static final int MSG_PADDING = 10;
	private static final int MSG_PADDING_ARROW = 16;
	private int msgRlPadding = MSG_PADDING;
	private int imgMsgRlPaddingArrow = 10;
	private int imgMsgPadding = 10;
	private int msgRlPaddingArrow = MSG_PADDING;
	private static final int IMG_MSG_PADDING_ARROW = 10;
	private static final int IMG_MSG_PADDING = 4;

	/**
	 * The three option sets differ only in placeholders: the user's avatar falls back to the
	 * default logo, the service avatar uses the service drawable while loading and on failure, and
	 * message pictures use the loading image on failure.
	 */
	private DisplayImageOptions headerDisplayOption = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.default_user_logo).cacheInMemory(true).cacheOnDisk(true).delayBeforeLoading(0)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new FadeInBitmapDisplayer(0)).build();

	private DisplayImageOptions serviceDisplayOption = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.module_csa_service).showImageOnLoading(R.drawable.module_csa_service)
			.cacheInMemory(true).cacheOnDisk(true).delayBeforeLoading(0).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(0)).build();

	private DisplayImageOptions option = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.framework_img_loading_110_110).cacheInMemory(true).cacheOnDisk(true)
			.delayBeforeLoading(0).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new FadeInBitmapDisplayer(0)).build();

	/**
	 * Rebuilds, in message order, the list of usable image URLs (non-empty and not the literal
	 * "null") and finds the clicked one by the view's tag. With duplicate URLs the last match
	 * wins; if nothing matches, the viewer opens at 0.
	 */
	private View.OnClickListener onPicClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String selectedUrl = (String) v.getTag();
			ArrayList<String> urls = new ArrayList<String>();
			int curPos = 0;
			for (int i = 0; i < datas.size(); i++) {
				ChatMsgItem item = datas.get(i);
				if (!StringUtil.isNullOrEmpty(item.getImgurl()) && !item.getImgurl().equals("null")) {
					urls.add(item.getImgurl());
					if (item.getImgurl().equals(selectedUrl)) {
						curPos = urls.size() - 1;
					}
				}
			}
			Engine.viewImage(context, urls, curPos);
		}
	};

	public ChatMsgViewAdapter(Context context, List<ChatMsgItem> coll) {
		this.context = context;
		datas = coll;
		mInflater = LayoutInflater.from(context);
		imgMsgPadding = ScreenUtils.dip2px(context, IMG_MSG_PADDING);
		imgMsgRlPaddingArrow = ScreenUtils.dip2px(context, IMG_MSG_PADDING_ARROW);
		msgRlPadding = ScreenUtils.dip2px(context, MSG_PADDING);
		msgRlPaddingArrow = ScreenUtils.dip2px(context, MSG_PADDING_ARROW);
		PreferencesManager preferencesManager = new PreferencesManager(context);
		userHeaderUrl = preferencesManager.getUserHeadPhotourl(preferencesManager.getUserNewId());
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsgItem entity = datas.get(position);
		return entity.isComMeg() ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgItem item = datas.get(position);
		boolean isComMsg = item.isComMeg();
		ViewHolder viewHolder;
		// New rows are inflated for their side. A reused convertView keeps its holder, since the
		// view types guarantee it has the same layout.
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.module_csa_chatting_item_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.module_csa_chatting_item_right, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.csa_time);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.csa_name);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.csa_content);
			viewHolder.chatMsgRl = (RelativeLayout) convertView.findViewById(R.id.chat_id);
			viewHolder.timeRl = (RelativeLayout) convertView.findViewById(R.id.rl_time);
			// Makes links inside message text clickable.
			viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
			viewHolder.isComMsg = isComMsg;
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.csa_user);
			viewHolder.msgPictureIv = ((ImageView) convertView.findViewById(R.id.csa_msg_picture));
			viewHolder.msgPictureIv.setOnClickListener(onPicClick);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (isComMsg) {
			ImageLoader.getInstance().displayImage(iconUrl, viewHolder.avatar, serviceDisplayOption);
			viewHolder.tvUserName.setText(item.getName() + ":");// 客服名称显示
		} else {
			// These two views are looked up only for outgoing rows, because only those show a send
			// status.
			viewHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			viewHolder.failImage = (ImageView) convertView.findViewById(R.id.failimage);
			// 根据不同的状态显示不同的发送状态
			if (item.getStatus() == -1) {
				viewHolder.progressbar.setVisibility(View.GONE);
				viewHolder.failImage.setVisibility(View.VISIBLE);
			} else if (item.getStatus() == 0) {
				viewHolder.progressbar.setVisibility(View.VISIBLE);
				viewHolder.failImage.setVisibility(View.GONE);
			} else if (item.getStatus() == 1) {
				viewHolder.progressbar.setVisibility(View.GONE);
				viewHolder.failImage.setVisibility(View.GONE);
			}
			viewHolder.tvUserName.setText("我" + "：");
			ImageLoader.getInstance().displayImage(userHeaderUrl, viewHolder.avatar, headerDisplayOption);
		}
		// Times may use "/" separators, which are normalised to "-" to match the parse pattern. An
		// unparseable time is shown as it came.
		Date timeDate = DateTimeUtil.stringToDate(item.getAddTime().replace("/", "-"), "yyyy-MM-dd HH:mm");
		String currentTimeStr = timeDate == null ? item.getAddTime() : DateTimeUtil.getFriendlyDate(timeDate.getTime());
		boolean isShowTimeRl = true;
		// Scans every earlier message and hides this row's header if any of them formats to the
		// same string; for example, if rows 0 and 3 format alike, row 3 shows no header. The scan
		// grows with position and is repeated on every bind.
		for (int i = 0; i < position; i++) {
			ChatMsgItem msgItem = datas.get(i);
			Date msgDate = DateTimeUtil.stringToDate(msgItem.getAddTime().replace("/", "-"), "yyyy-MM-dd HH:mm");
			if ((msgDate == null ? msgItem.getAddTime() : DateTimeUtil.getFriendlyDate(msgDate.getTime())).equals(currentTimeStr)) {
				viewHolder.timeRl.setVisibility(View.GONE);
				isShowTimeRl = false;
				break;
			}
		}
		// The header is set visible explicitly because a recycled row may have it hidden.
		if (isShowTimeRl) {
			viewHolder.timeRl.setVisibility(View.VISIBLE);
			viewHolder.tvSendTime.setText(currentTimeStr);
		}
		if (!TextUtils.isEmpty(item.getMsgStr())) {
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.tvContent.setText(item.getMsgStr());
		} else {
			viewHolder.tvContent.setVisibility(View.GONE);
		}
		// A literal "null" URL counts as no image, matching onPicClick. Picture rows hide the text
		// even when the message has some, and the URL tag is what onPicClick reads.
		if (!TextUtils.isEmpty(item.getImgurl()) && !item.getImgurl().equals("null")) {
			if (isComMsg) {
				viewHolder.chatMsgRl.setPadding(imgMsgRlPaddingArrow, imgMsgPadding, imgMsgPadding, imgMsgPadding);
			} else {
				viewHolder.chatMsgRl.setPadding(imgMsgPadding, imgMsgPadding, imgMsgRlPaddingArrow, imgMsgPadding);
			}
			viewHolder.msgPictureIv.setVisibility(View.VISIBLE);
			viewHolder.msgPictureIv.setTag(item.getImgurl());
			ImageLoader.getInstance().displayImage(item.getImgurl(), viewHolder.msgPictureIv, option);
			viewHolder.tvContent.setVisibility(View.GONE);
		} else {
			// Text rows hide the picture view, which a recycled picture row would otherwise still
			// show.
			if (isComMsg) {
				viewHolder.chatMsgRl.setPadding(msgRlPaddingArrow, msgRlPadding, msgRlPadding, msgRlPadding);
			} else {
				viewHolder.chatMsgRl.setPadding(msgRlPadding, msgRlPadding, msgRlPaddingArrow, msgRlPadding);
			}
			viewHolder.msgPictureIv.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches a row's views so findViewById runs once per inflated row. The exceptions are
	 * progressbar and failImage, which are looked up again on every outgoing bind.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public ImageView avatar;
		public ImageView msgPictureIv;
		public TextView tvContent;
		public RelativeLayout chatMsgRl;
		public RelativeLayout timeRl;
		public boolean isComMsg = true;
		public ProgressBar progressbar;
		public ImageView failImage;
	}

}
