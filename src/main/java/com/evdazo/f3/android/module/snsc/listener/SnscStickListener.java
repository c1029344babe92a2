/*
 * Puts a coloured pin marker in front of a topic's text. FaceTextView passes its styled text to
 * applyStickHighlightText and gets back the marker, a space, and that text.
 */
package com.evdazo.f3.android.module.snsc.listener;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.evdazo.f3.android.corea.ui.MsgInput.FaceTextView;
import com.evdazo.f3.ec690597.android.R;

/**
 * Marks a pinned topic's text with a highlighted "置顶" in front.
 */
public class SnscStickListener implements FaceTextView.StickListener {

	private Context context;

	public SnscStickListener(Context context) {
		this.context = context;
	}

	@Override
	public SpannableStringBuilder applyStickHighlightText(SpannableString spanStr) {
		String mark = context.getString(R.string.sns_topic_stick);
		// The trailing space lies outside both spans, since they end at mark.length(). It
		// separates the marker from the text without taking the marker's colours.
		SpannableStringBuilder builder = new SpannableStringBuilder(mark + " ");
		builder.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.snsc_stick)), 0,
				mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 0xffffffff is opaque white in ARGB, drawn over the stick background colour.
		builder.setSpan(new ForegroundColorSpan(0xffffffff), 0, mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder.append(spanStr);
	}
}
