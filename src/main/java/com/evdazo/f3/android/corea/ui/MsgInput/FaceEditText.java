/*
 * Edit box that shows face tags such as "[face005]" as inline images while the tag characters stay
 * in the text. insertIcon turns a drawable id into a bracketed tag and splices it in at the caret.
 * insertTag and onKey then pass the plain string through handlerTextContent, which marks each
 * known tag with an ImageSpan and calls setText. The setText override reparses whatever it gets
 * from its string form, runs it through TextSpannableUtlis and sets the face spans again, so spans
 * on its argument are not kept. FaceIcon.iconMap is the shared table from tag name to drawable.
 */
package com.evdazo.f3.android.corea.ui.MsgInput;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.LogManager;

public class FaceEditText extends EditText implements View.OnKeyListener {
	private boolean mIsEditable = true;
	public FaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Constructor reads the android:editable attribute; when false, setText pads a trailing
		// "]" with a space. Without attrs (the one-argument constructor) it stays editable.
		if (attrs != null) mIsEditable = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "editable", true);
		// Registers itself so onKey sees the delete key and can rebuild the spans.
		this.setOnKeyListener(this);

	}

	public FaceEditText(Context context) {
		this(context, null);
	}

	public void insertIcon(int facId) {
		// Default cap of 1500 characters, counted as the whole text plus the tag.
		insertIcon(facId, 1500);
	}

	/**
	 * The tag is built from the resource entry name. getResourceName gives a "package:type/entry"
	 * string, and the part after the first "/" is kept, so an id named ".../face005" becomes
	 * "[face005]". An id below zero inserts nothing.
	 */
	public void insertIcon(int facId, int maxLength) {

		if (facId > -1) {
			String facName = getResources().getResourceName(facId);
			if (facName.indexOf("/") > 0) {
				facName = facName.substring(facName.indexOf("/") + 1, facName.length());
			}
			String facTag = "[" + facName + "]";
			insertTag(facTag, maxLength);
		}

	}

	/**
	 * With no selection the tag goes at the start. With the default cap, 1495 characters plus the
	 * 9-character "[face005]" give 1504 > 1500, so only a toast naming the limit appears and the
	 * text is unchanged.
	 */
	private void insertTag(String tagText, int maxLength) {
		int sIndex = getSelectionStart();
		if (sIndex == -1) {
			sIndex = 0;
		}
		// The whole text plus the tag is counted against maxLength.
		if (tagText.length() + getText().length() > maxLength) {
			EasyToast.showShort("输入内容最大为" + maxLength + "字");
		} else {
			try {
				// The text is taken as a plain string, so every span is rebuilt from scratch.
				String content = getText().toString();
				content = content.substring(0, sIndex) + tagText + content.substring(sIndex);
				SpannableString spanStr = new SpannableString(content);
				this.handlerTextContent(spanStr);
				// The caret goes just after the tag: a caret at 2 and a 9-character tag give 11.
				this.setSelection(tagText.length() + sIndex);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * The text is split on "[", so each piece after the first began just after a bracket, and its
	 * text up to the first "]" is the tag name. ret holds the original text before the current
	 * piece's "[", so its length is where the span starts. For "ab[face001]c" the pieces are "ab"
	 * and "face001]c"; at the second piece ret is "ab", and the span covers offsets 2 to 11, the
	 * nine characters "[face001]".
	 */
	private void handlerTextContent(SpannableString spanStr) {
		String content = spanStr.toString();
		try {
			Drawable drawable = null;
			String[] tempList = content.split("\\[");
			String ret = "";
			for (int i = 0; i < tempList.length; i++) {
				if (tempList[i].indexOf("]") >= 0) {
					String tagText = tempList[i].substring(0, tempList[i].indexOf("]"));
					String afterTagContent = tempList[i].substring(tempList[i].indexOf("]") + 1);
					if (tagText.length() > 0 && tagText != null) {
						int id = 0;
						try {
							// An unknown tag makes get return null and the unboxing throws; it is
							// caught and drawable is cleared, so the tag stays text.
							id = FaceIcon.iconMap.get(tagText);
							drawable = this.getResources().getDrawable(id);
						} catch (Exception e) {
							e.printStackTrace();
							drawable = null;
						}
						if (drawable != null) {
							setDrawableSpan(spanStr, tagText, drawable, ret);
						}

					}
				}
				// Every piece, face or not, advances the offset, with the "[" it was split on.
				ret += (i > 0 ? "[" : "") + tempList[i];

			}
			// This goes through the setText override, which reparses the string and sets the face
			// spans again.
			this.setText(spanStr);
		} catch (Resources.NotFoundException e) {
			LogManager.e(getClass(), e.toString());
		}
	}

	/**
	 * The drawable gets a square whose side is the line height minus the line spacing extra,
	 * shifted 4 pixels right: line height 48 and spacing 8 give bounds (4, 0, 44, 40).
	 * getLineSpacingExtra needs API 16, so older releases use no spacing. The span end adds 2 so
	 * both brackets are covered.
	 */
	private void setDrawableSpan(SpannableString spanStr, String tagValue, Drawable drawable, String ret) {
		int leftBound = 4;
		int space = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			space = (int)getLineSpacingExtra();
		}
		drawable.setBounds(leftBound, 0, this.getLineHeight() + leftBound - space, this.getLineHeight()-space);
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		spanStr.setSpan(span, ret.length(), ret.length() + tagValue.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	public void initContent() {
		SpannableString spanStr = new SpannableString(this.getText().toString());
		handlerTextContent(spanStr);
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			// After a delete, spans are rebuilt so a partly deleted tag shows as text.
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				int sIndex = getSelectionStart();
				SpannableString spanStr = new SpannableString(this.getText().toString());
				handlerTextContent(spanStr);
				setSelection(sIndex);
			}
		}
		return false;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		String content = text.toString();
		if (!mIsEditable && !TextUtils.isEmpty(content)) {
			if (content.length() > 1) {
				if (content.charAt(content.length()-1) == ']') {
					content += " ";
				}
			}
		}
        // Face offsets below come from content but are applied to spanStr, so they line up only
        // while the TextSpannableUtlis calls keep every character at its offset.
        SpannableStringBuilder spannableStringBuilder = TextSpannableUtlis.changeEtUrlText(getContext(), content);
		this.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spanStr = new SpannableString(TextSpannableUtlis.changeAtText(spannableStringBuilder));
		try {
			Drawable drawable = null;
			String[] tempList = content.split("\\[");
			String ret = "";
			for (int i = 0; i < tempList.length; i++) {
				if (tempList[i].indexOf("]") >= 0) {
					String tagText = tempList[i].substring(0, tempList[i].indexOf("]"));
					String afterTagContent = tempList[i].substring(tempList[i].indexOf("]") + 1);
					if (tagText.length() > 0 && tagText != null) {
						int id = 0;
						try {
							id = FaceIcon.iconMap.get(tagText);
							drawable = this.getResources().getDrawable(id);
						} catch (Exception e) {
							e.printStackTrace();
							drawable = null;
						}
						if (drawable != null) {
							setDrawableSpan(spanStr, tagText, drawable, ret);
						}

					}
				}
				ret += (i > 0 ? "[" : "") + tempList[i];

			}
		} catch (Resources.NotFoundException e) {
			LogManager.e(getClass(), e.toString());
		}
        super.setText(spanStr, type);
	}

    public interface EditTextOnClick{
        public void onClick();
    }

    /**
     * Reports each press to the click callback before normal handling, then returns the superclass
     * result, so the caret and keyboard behave as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(editTextOnClick != null)
                {
                    editTextOnClick.onClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(event);
    }
    /**
     * Set by setEditTextOnClick; while it is null, presses are not reported.
     */
    EditTextOnClick editTextOnClick;

    public void setEditTextOnClick(EditTextOnClick editTextOnClick) {
        this.editTextOnClick = editTextOnClick;
    }
}
