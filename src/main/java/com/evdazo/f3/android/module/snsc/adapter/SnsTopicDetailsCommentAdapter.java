/*
 * Holds a topic's comments in one in-memory list and binds each to a row of a list view. addList
 * appends a fetched page at the end and setCommentData puts one comment at index 0; both call
 * notifyDataSetChanged so the view redraws. getView reuses or inflates a row, then sets the
 * avatar, the name, a friendly time (addtime in seconds times 1000, so 60 becomes 60000 ms) and
 * the content text.
 */
package com.evdazo.f3.android.module.snsc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.ui.MsgInput.FaceTextView;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicCommentInfoEntity;
import com.evdazo.f3.android.module.snsc.ui.SnsTopicCommentActivity;
import com.evdazo.f3.android.util.DateTimeUtil;
import com.evdazo.f3.android.util.imageutils.ImageLoaderOptions;
import com.evdazo.f3.ec690597.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic's comments, newest first, shown without the resolved mark. A reply names whom it
 * answers. Tapping a row hands it (keyed tag R.id.entity on rl_comment_root) to the click listener.
 */
public class SnsTopicDetailsCommentAdapter extends BaseAdapter {

	/**
	 * Used both to inflate rows and to resolve the reply prefix string.
	 */
	private Context context;
	/**
	 * Row position equals list index; pages go at the end and new comments at the head.
	 */
	private List<SnsTopicCommentInfoEntity> list = new ArrayList<SnsTopicCommentInfoEntity>();
	/**
	 * One listener is shared by every row, and a row picks it up only when getView binds it.
	 */
	private View.OnClickListener onClick;

	public SnsTopicDetailsCommentAdapter(Context context) {
		this.context = context;
	}

	public void setOnClick(View.OnClickListener onClick) {
		this.onClick = onClick;
	}

	/**
	 * Appends after the rows already shown and does not drop duplicates, so a page must be older
	 * than what is shown to keep the order.
	 */
	public void addList(List<SnsTopicCommentInfoEntity> comments) {
		list.addAll(comments);
		notifyDataSetChanged();
	}

	/** Shows a comment just posted at the top. */
	public void setCommentData(SnsTopicCommentInfoEntity comment) {
		// Index 0 shifts every existing row down by one.
		list.add(0, comment);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it appear only after the
	 * next notify.
	 */
	public List<SnsTopicCommentInfoEntity> getCommentList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SnsTopicCommentInfoEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so inserting at the top changes the id of every row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each view field below must be set on every call or an old
		// comment's data stays visible.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.module_snsc_topic_details_comment_item, parent,
					false);
		}
		SnsTopicCommentInfoEntity comment = getItem(position);
		View root = convertView.findViewById(R.id.rl_comment_root);
		// The tag is set again on each bind so a recycled row hands its current comment to the
		// listener.
		root.setTag(R.id.entity, comment);
		root.setOnClickListener(onClick);
		ImageLoader.getInstance().displayImage(comment.getHeadphoto(),
				(ImageView) convertView.findViewById(R.id.iv_comment_head), ImageLoaderOptions.headerImageOptions());
		((TextView) convertView.findViewById(R.id.tv_comment_name)).setText(comment.getUname());
		((TextView) convertView.findViewById(R.id.tv_comment_time))
				.setText(DateTimeUtil.getFriendlyDate(comment.getAddtime() * 1000));
		// The mark is stripped from the shown text only; the entity keeps its original comments
		// string.
		String text = comment.getComments().replace(SnsTopicCommentActivity.DEAL_MARK, "");
		// A parentid of "0" is a top-level comment. With parentid "12" and tousername "B", the
		// formatted reply string for "B" goes in front of the text; a null tousername shows the
		// text with no prefix.
		if (!"0".equals(comment.getParentid()) && comment.getTousername() != null) {
			text = context.getString(R.string.sns_comment_reply_to, comment.getTousername()) + text;
		}
		((FaceTextView) convertView.findViewById(R.id.tv_comment_content)).setText(text);
		return convertView;
	}
}
