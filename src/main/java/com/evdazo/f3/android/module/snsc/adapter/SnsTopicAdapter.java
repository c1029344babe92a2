/*
 * Holds the topic list of one circle, module type and signed-in user, and writes changes to the
 * pin, comments, share count and server ids through to the cached copy in SnsTopicListManager.
 * Rows are identified by mid, and a topic posted here keeps a negative mid until resetMidNew gives
 * it the server's mid. getView binds a row through its cached holder and tags the clickable views
 * with the position, the mid or the entity. Each click on those views is forwarded to the listener
 * set by setOnClickListener.
 */
package com.evdazo.f3.android.module.snsc.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.ui.MsgInput.FaceTextView;
import com.evdazo.f3.android.module.snsc.entity.MessageInfoUpdateEntity;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicCommentInfoEntity;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicDetailsEntity;
import com.evdazo.f3.android.module.snsc.listener.SnscStickListener;
import com.evdazo.f3.android.module.snsc.manager.SnsTopicManager;
import com.evdazo.f3.android.module.snsc.ui.SnsTopicListManager;
import com.evdazo.f3.android.util.DateTimeUtil;
import com.evdazo.f3.android.util.SNSPreferencesManager;
import com.evdazo.f3.android.util.imageutils.ImageLoaderOptions;
import com.evdazo.f3.android.util.udview.NoScrollGridView;
import com.evdazo.f3.ec690597.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of a circle's topic list: author, time, text with faces, pictures, voice clip or
 * product, sending state and the share, comment and like counts. The row's views carry the tags
 * that the list's click handler reads.
 */
public class SnsTopicAdapter extends BaseAdapter implements SnsTopicManager.TopicAdapter {

	private Context context;
	private int cid;
	/**
	 * The module type, passed on to the cache calls.
	 */
	private int mt;
	/**
	 * The signed-in user's id, read once at construction. It is used as the cache key, not as the
	 * author of a row.
	 */
	private int uid;
	private boolean showMore;
	private List<SnsTopicDetailsEntity> list = new ArrayList<SnsTopicDetailsEntity>();
	/**
	 * Receives clicks from every view that ViewHolder.click registers. While it is null, clicks
	 * are ignored.
	 */
	private View.OnClickListener listener;
	private SnscStickListener stickListener;

	public SnsTopicAdapter(Context context, int cid, int mt, boolean showMore) {
		this.context = context;
		this.cid = cid;
		this.mt = mt;
		this.showMore = showMore;
		this.uid = new SNSPreferencesManager(context).getUID();
		// One stick listener is shared by all rows, and getView gives it only to pinned rows.
		this.stickListener = new SnscStickListener(context);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public List<SnsTopicDetailsEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SnsTopicDetailsEntity getItem(int position) {
		return list.get(position);
	}

	public SnsTopicDetailsEntity getCurItem(int position) {
		// Gives null for an out-of-range position instead of throwing as getItem does.
		return position >= 0 && position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A linear search: the first row with the mid is returned, and null means no shown row has it.
	 */
	public SnsTopicDetailsEntity getItemByMid(int mid) {
		for (SnsTopicDetailsEntity entity : list) {
			if (entity.getMid() == mid) {
				return entity;
			}
		}
		return null;
	}

	/** Replaces the rows (first page) or adds those not shown yet. */
	public void addList(boolean first, List<SnsTopicDetailsEntity> entities) {
		if (first) {
			list.clear();
		}
		for (SnsTopicDetailsEntity entity : entities) {
			// Entities whose mid is already shown are skipped, including repeats within the same
			// batch, so an overlapping page adds no duplicates. Nothing is redrawn here, so the
			// caller must call notifyDataSetChanged.
			if (getItemByMid(entity.getMid()) == null) {
				list.add(entity);
			}
		}
	}

	/** Adds a topic posted here below the pinned ones; returns its position. */
	public int addTopic(SnsTopicDetailsEntity entity) {
		int position = 0;
		// Counts only the leading rows with istop 1, so with two pinned rows at the top the new
		// topic goes in at position 2.
		while (position < list.size() && list.get(position).getIstop() == 1) {
			position++;
		}
		// Nothing is redrawn here, so the caller must notify the view.
		list.add(position, entity);
		return position;
	}

	@Override
	public void deleteCurTopic(int mt, String uid, int cid, int mid) {
		SnsTopicDetailsEntity entity = getItemByMid(mid);
		if (entity != null) {
			list.remove(entity);
		}
		// The cache row is deleted even when the topic is not in the list.
		SnsTopicListManager.deleteTopic(context, mt, uid, cid, mid);
		notifyDataSetChanged();
	}

	/** Turns the pin of the topic whose pin was istop the other way. */
	public void stick(int istop, int mid, int mt, int uid, int cid) {
		SnsTopicDetailsEntity entity = getItemByMid(mid);
		if (entity != null) {
			// istop is the state before the toggle: 1 becomes 0, and any other value becomes 1.
			entity.setIstop(istop == 1 ? 0 : 1);
			SnsTopicListManager.updateTopic(context, mt, uid, cid, entity);
			notifyDataSetChanged();
		}
	}

	public void addComment(int mid, List<SnsTopicCommentInfoEntity> comments, int mt, int uid, int cid) {
		SnsTopicDetailsEntity entity = getItemByMid(mid);
		if (entity != null) {
			// A row may have no comment list yet.
			if (entity.getMgscom() == null) {
				entity.setMgscom(new ArrayList<SnsTopicCommentInfoEntity>());
			}
			entity.getMgscom().addAll(comments);
			// The count grows by the number of comments added, so 3 plus 2 new ones gives 5. The
			// view is not redrawn here.
			entity.setComscount(entity.getComscount() + comments.size());
			SnsTopicListManager.updateTopic(context, mt, uid, cid, entity);
		}
	}

	public void resetShareCount(int mid, int count) {
		SnsTopicDetailsEntity entity = getItemByMid(mid);
		if (entity != null) {
			entity.setSharecount(count);
			// The cache is written with this adapter's own mt, uid and cid, whereas stick and
			// addComment take those values as arguments.
			SnsTopicListManager.updateTopic(context, mt, uid, cid, entity);
			notifyDataSetChanged();
		}
	}

	/**
	 * Applies the server's present state to the cached rows: rows gone from the circle leave the
	 * list, and the rows whose pin or counts changed are returned.
	 */
	public List<SnsTopicDetailsEntity> updateList(MessageInfoUpdateEntity.Data data, List<SnsTopicDetailsEntity> rows) {
		List<SnsTopicDetailsEntity> changed = new ArrayList<SnsTopicDetailsEntity>();
		if (data == null || data.getMInfo() == null) {
			return changed;
		}
		for (MessageInfoUpdateEntity.MInfoEntity info : data.getMInfo()) {
			// mid arrives as text, and a non-numeric value throws NumberFormatException out of
			// this method.
			int mid = Integer.parseInt(info.getMid());
			SnsTopicDetailsEntity shown = getItemByMid(mid);
			if (info.getState() != 0) {
				// Any non-zero state removes the row. remove(null) does nothing when the topic is
				// not shown, and the matching entry in rows is neither changed nor returned.
				list.remove(shown);
				continue;
			}
			for (SnsTopicDetailsEntity row : rows) {
				// An entry of rows is updated only when its pin, like count, comment count or
				// share count differs from the server's. Entries with equal values are left out of
				// the result.
				if (row.getMid() == mid && (row.getIstop() != info.getIstop() || row.getThumbup() != info.getThumbup()
						|| row.getComscount() != info.getComscount() || row.getSharecount() != info.getSharecount())) {
					// The cached row and the shown row may be different objects, so both get the
					// new values. shown is null when the topic is not in the list.
					for (SnsTopicDetailsEntity entity : Arrays.asList(row, shown)) {
						if (entity != null) {
							entity.setIstop(info.getIstop());
							entity.setThumbup(info.getThumbup());
							entity.setComscount(info.getComscount());
							entity.setSharecount(info.getSharecount());
						}
					}
					changed.add(row);
				}
			}
		}
		// Redraws the list even when nothing changed.
		notifyDataSetChanged();
		return changed;
	}

	/** 1 sending, 2 sent, 3 failed. */
	public void changedSendStatusNew(int mid, int status) {
		SnsTopicDetailsEntity entity = getItemByMid(mid);
		if (entity != null) {
			// getView shows the status label from sendStatus. The cache is not written here.
			entity.sendStatus = status;
			notifyDataSetChanged();
		}
	}

	/**
	 * Gives the topic posted here by uid, known by its temporary mid or its client timestamp
	 * (key), the server's mid and addresses, in the list and in the cache (whose row held the
	 * pictures as base64 until now).
	 */
	public void resetMidNew(int uid, int newMid, String key, String imgurl, String topicUrl, String voiceUrl,
			String phoneModel) {
		for (SnsTopicDetailsEntity entity : list) {
			// Only the author's unsent topics, those with a negative mid, match. The key can be
			// the temporary mid as text, such as "-3", or the addtime string.
			if (entity.getUid() == uid && entity.getMid() < 0
					&& (key.equals(String.valueOf(entity.getMid())) || key.equals(entity.getAddtime()))) {
				// The cache row is keyed by the temporary mid, so it is deleted before the mid
				// changes. updateTopic below writes the topic again under the new mid.
				SnsTopicListManager.deleteTopic(context, mt, String.valueOf(this.uid), cid, entity.getMid());
				entity.setMid(newMid);
				entity.sendStatus = 2;
				entity.setTopicUrl(topicUrl);
				entity.phoneModel = phoneModel;
				if (!TextUtils.isEmpty(imgurl)) {
					// imgurl is comma separated, so "a.jpg,b.jpg" gives two entries. An empty
					// value leaves the current pictures in place.
					entity.setImgurl(Arrays.asList(imgurl.split(",")));
				}
				if (!TextUtils.isEmpty(voiceUrl)) {
					entity.voice_url = voiceUrl;
				}
				SnsTopicListManager.updateTopic(context, mt, this.uid, cid, entity);
				notifyDataSetChanged();
				// Only the first matching topic is updated.
				return;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.module_snsc_topic_item, parent, false);
			h = new ViewHolder(convertView);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		SnsTopicDetailsEntity e = getItem(position);

		ImageLoader.getInstance().displayImage(e.getHeadphoto(), h.logo, ImageLoaderOptions.headerImageOptions());
		h.name.setText(e.getUname());
		h.admin.setVisibility(e.role == 2 ? View.VISIBLE : View.GONE);
		// addtime is in seconds and is multiplied by 1000 to give milliseconds. Long.valueOf
		// throws if addtime is not numeric.
		h.date.setText(DateTimeUtil.getFriendlyDate(Long.valueOf(e.getAddtime()) * 1000));
		// The more button is hidden for topics that have no positive mid yet.
		h.more.setVisibility(showMore && e.getMid() > 0 ? View.VISIBLE : View.GONE);
		// Non-pinned rows get a null listener, so a recycled view drops the stick listener of the
		// row it showed before.
		h.content.setOnStickListener(e.getIstop() == 1 ? stickListener : null);
		h.content.setText(e.getMcontent());
		// A pinned row keeps its text view visible even when the content is empty.
		h.content.setVisibility(TextUtils.isEmpty(e.getMcontent()) && e.getIstop() != 1 ? View.GONE : View.VISIBLE);

		// Only rows of type 0 with at least one picture show the grid. Type 1 shows the voice view
		// and type 3 the goods view.
		boolean pictures = e.type == 0 && e.getImgurl() != null && e.getImgurl().size() > 0;
		h.images.setVisibility(pictures ? View.VISIBLE : View.GONE);
		if (pictures) {
			// One or four pictures use two columns, so four form a 2x2 block. Any other count uses
			// three columns.
			h.images.setNumColumns(e.getImgurl().size() == 1 || e.getImgurl().size() == 4 ? 2 : 3);
			// A new GridIvAdapter is made on every bind, so a recycled row never shows the
			// previous topic's pictures.
			h.images.setAdapter(new GridIvAdapter(context, e.getImgurl()));
		}

		h.voice.setVisibility(e.type == 1 ? View.VISIBLE : View.GONE);
		h.voiceTime.setText(e.voice_duration + "\"");
		// The voice icon's drawable must be an AnimationDrawable. The animation is started or
		// stopped on every bind, so a recycled row does not keep animating.
		AnimationDrawable anim = (AnimationDrawable) h.voiceIcon.getDrawable();
		if (e.isPlayingAnim) {
			anim.start();
		} else {
			anim.stop();
		}

		h.goods.setVisibility(e.type == 3 ? View.VISIBLE : View.GONE);
		if (e.type == 3) {
			ImageLoader.getInstance().displayImage(e.product_imgurl, h.goodsImage);
			h.goodsName.setText(e.product_name);
			h.goodsPrice.setText(e.product_price);
		}

		h.ua.setText(e.phoneModel);
		h.ua.setVisibility(TextUtils.isEmpty(e.phoneModel) ? View.GONE : View.VISIBLE);
		// The label appears only for states 1 and 3. State 3 shows the failed text, and any other
		// state shows the sending text.
		h.status.setVisibility(e.sendStatus == 1 || e.sendStatus == 3 ? View.VISIBLE : View.GONE);
		h.status.setText(e.sendStatus == 3 ? R.string.sns_send_failed : R.string.sns_sending);
		h.share.setText(context.getString(R.string.sns_share) + " " + e.getSharecount());
		h.comment.setText(context.getString(R.string.sns_comment) + " " + e.getComscount());
		// isthumbup 1 checks the like box.
		h.like.setChecked(e.isthumbup() == 1);
		h.like.setText(context.getString(R.string.sns_like) + " " + e.getThumbup());

		// Each view carries a different kind of tag. Logo, status and share carry the position;
		// more and like carry the mid; comment, root and voice carry the entity under R.id.entity;
		// goods carries the entity as its plain tag. The click handler must read each view's tag
		// in the matching way.
		h.logo.setTag(position);
		h.more.setTag(e.getMid());
		h.status.setTag(position);
		h.rlShare.setTag(position);
		h.rlLike.setTag(e.getMid());
		h.rlComment.setTag(R.id.entity, e);
		h.root.setTag(R.id.entity, e);
		h.voice.setTag(R.id.entity, e);
		h.goods.setTag(e);
		return convertView;
	}

	/**
	 * Looked up once per inflated row and kept as the row's tag, so later binds skip findViewById.
	 */
	private class ViewHolder {
		View root, rlShare, rlComment, rlLike, voice, goods;
		ImageView logo, more, voiceIcon, goodsImage;
		TextView name, admin, date, voiceTime, goodsName, goodsPrice, ua, status, share, comment;
		FaceTextView content;
		NoScrollGridView images;
		CheckBox like;

		ViewHolder(View v) {
			root = click(v, R.id.topic_root_ll);
			logo = (ImageView) click(v, R.id.d_logo_iv);
			more = (ImageView) click(v, R.id.item_more_iv);
			voice = click(v, R.id.voice_view);
			goods = click(v, R.id.rl_share_goods);
			status = (TextView) click(v, R.id.tv_sending_status);
			rlShare = click(v, R.id.rl_share);
			rlComment = click(v, R.id.rl_comment);
			rlLike = click(v, R.id.rl_like);
			name = (TextView) v.findViewById(R.id.user_name_tv);
			admin = (TextView) v.findViewById(R.id.tv_admin);
			date = (TextView) v.findViewById(R.id.date_tv);
			content = (FaceTextView) v.findViewById(R.id.tv_content);
			images = (NoScrollGridView) v.findViewById(R.id.gv_image);
			voiceIcon = (ImageView) v.findViewById(R.id.iv_voice);
			voiceTime = (TextView) v.findViewById(R.id.tv_voice_time);
			goodsImage = (ImageView) v.findViewById(R.id.iv_share_good_image);
			goodsName = (TextView) v.findViewById(R.id.tv_share_good_name);
			goodsPrice = (TextView) v.findViewById(R.id.tv_shop_price);
			ua = (TextView) v.findViewById(R.id.tv_ua);
			share = (TextView) v.findViewById(R.id.tv_share);
			comment = (TextView) v.findViewById(R.id.tv_comment);
			like = (CheckBox) v.findViewById(R.id.like_cb);
		}

		/**
		 * The forwarder reads the adapter's listener at click time, so a listener set after a row
		 * was created still receives that row's clicks.
		 */
		private View click(View row, int id) {
			View v = row.findViewById(id);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onClick(view);
					}
				}
			});
			return v;
		}
	}
}
