/*
 * Read-only text view that shows face tags as inline images, turns at-mentions and URLs into
 * styled spans through TextSpannableUtlis, and handles taps on clickable spans itself. Every
 * setText goes through getSpannableString, which builds spans in a fixed order: at-text, URLs, the
 * optional reply recoloring, face images, then the optional stick highlight. insertIcon,
 * initContent and the delete-key handler all rebuild from the plain string through
 * handlerTextContent and setText. The listeners are read only while spans are built, so setting
 * one restyles nothing until the next setText.
 */
package com.evdazo.f3.android.corea.ui.MsgInput;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evdazo.f3.android.util.LogManager;

public class FaceTextView extends TextView implements View.OnKeyListener
{
    private static final  String TAG                      = "hhh";
    /**
     * Unlike FaceEditText, the XML default here is false. A view inflated without android:editable
     * therefore gets a trailing space after a final "]", while the one-argument constructor keeps
     * true.
     */
    private              boolean mIsEditable              = true;
    public String mAtMatcher = "@[*-_a-zA-Z0-9\\u4E00-\\u9FA5]+";
    public  StickListener mStickListener;
    public boolean mReplyState  =false;
    public  ReplyListener mReplyListener;
    private Context       mContext;

    public FaceTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        if (attrs != null) mIsEditable = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "editable", false);
        // Lets onKey rebuild the spans after a delete.
        this.setOnKeyListener(this);


    }

    public FaceTextView(Context context)
    {
        this(context, null);
        mContext = context;


    }


    /**
     * Builds the tag the same way as FaceEditText.insertIcon, but with no length cap.
     */
    public void insertIcon(int facId)
    {
        if (facId > -1)
        {
            String facName = getResources().getResourceName(facId);
            if (facName.indexOf("/") > 0)
            {
                facName = facName.substring(facName.indexOf("/") + 1, facName.length());
            }
            String facTag = "[" + facName + "]";
            insertTag(facTag);
        }

    }


    private void insertTag(String tagText)
    {
        int    sIndex     = getSelectionStart();

        String content    = getText().toString();

        // Without a selection (getSelectionStart returns -1) the tag goes at the end.
        if (sIndex < 0)
        {
            sIndex = content.length();
        }
        // Splicing into the plain string drops the existing spans. handlerTextContent rebuilds
        // them, and setText then runs the whole getSpannableString pass again.
        content = content.substring(0, sIndex) + tagText + content.substring(sIndex);

        SpannableString spanStr = new SpannableString(content);

        handlerTextContent(spanStr);


    }


    /**
     * Places each span at its tag's "[" using the split and the running offset ret. containsKey
     * screens out unknown names, so unboxing the map lookup cannot fail.
     */
    private void handlerTextContent(SpannableString spanStr)
    {
        String content = spanStr.toString();
        try
        {
            Drawable drawable = null;
            String[] tempList = content.split("\\[");
            String    ret     = "";
            for (int i = 0; i < tempList.length; i++)
            {
                if (tempList[i].indexOf("]") >= 0)
                {
                    String tagText          = tempList[i].substring(0, tempList[i].indexOf("]"));
                    String afterTagContent  = tempList[i].substring(tempList[i].indexOf("]") + 1);
                    // An unknown tag has no entry in the map and stays text.
                    if (tagText.length() > 0 && tagText != null && FaceIcon.iconMap.containsKey(tagText))
                    {
                        drawable = this.getResources().getDrawable(FaceIcon.iconMap.get(tagText));
                        if (drawable != null)
                        {
                            setDrawableSpan(spanStr, tagText, drawable, ret);
                        }
                    }
                }
                // Every piece, face or not, advances the offset, with the "[" it was split on.
                ret += (i > 0 ? "[" : "") + tempList[i];

            }
            // Goes through the override, so the spans just set are discarded and built again from
            // the string.
            this.setText(spanStr);
        }
        catch (Resources.NotFoundException e)
        {
            LogManager.e(getClass(), e.toString());
        }
    }

    /**
     * The drawable gets a square whose side is the line height minus the spacing extra, 4 pixels
     * in from the left: height 40 with no extra spacing gives bounds (4, 0, 44, 40). The end adds
     * 2 so the span covers both brackets.
     */
    private void setDrawableSpan(SpannableString spanStr, String tagValue, Drawable drawable, String ret)
    {
        int leftBound = 4;
        int space     = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            space = (int) getLineSpacingExtra();
        }
        drawable.setBounds(leftBound, 0, this.getLineHeight() + leftBound - space, this.getLineHeight() - space);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spanStr.setSpan(span, ret.length(), ret.length() + tagValue.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public void initContent()
    {
        SpannableString spanStr = new SpannableString(this.getText().toString());
        handlerTextContent(spanStr);
    }

    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_UP)
        {
            if (keyCode == KeyEvent.KEYCODE_DEL)
            {
                // The caret goes back where it was after the rebuild.
                int sIndex = getSelectionStart();

                SpannableString spanStr = new SpannableString(this.getText().toString());
                handlerTextContent(spanStr);
                if (sIndex >= 0)
                {
                    Selection.setSelection((Spannable) getText(), sIndex);
                }

            }
        }
        // Returning false leaves the key to the default handling.
        return false;
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        SpannableString spanStr = getSpannableString(text);
        super.setText(spanStr, type);
    }

    /**
     * Only the characters of text are used, so any incoming spans are dropped. Face spans are
     * placed by offsets into content, so the at, URL and reply steps must keep every character at
     * its position for the images to cover their tags.
     */
    protected SpannableString getSpannableString(CharSequence text)
    {
        String content = text.toString();
        if (!mIsEditable && !TextUtils.isEmpty(content))
        {
            if (content.length() > 1)
            {
                if (content.charAt(content.length() - 1) == ']')
                {
                    content = content + " ";
                }
            }
        }
        // At-text is styled first from content; changeTvUrlText then receives both content and
        // that result.
        SpannableStringBuilder spannableStringBuilder = TextSpannableUtlis.changeAtText(content);
        spannableStringBuilder = TextSpannableUtlis.changeTvUrlText(getContext(), content, spannableStringBuilder);
        this.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString spanStr = new SpannableString(spannableStringBuilder);
        // A reply listener may return a new SpannableString. Faces are then set on that string, so
        // it must hold the same characters.
        if (mReplyListener != null)
        {
            spanStr = mReplyListener.toUserNameReplaceColor(spanStr);
        }
        try
        {
            Drawable drawable = null;
            String[] tempList = content.split("\\[");
            String    ret     = "";
            for (int i = 0; i < tempList.length; i++)
            {
                String aTempList = tempList[i];
                if (aTempList.contains("]"))
                {
                    String tagText         = aTempList.substring(0, aTempList.indexOf("]"));
                    String afterTagContent = aTempList.substring(aTempList.indexOf("]") + 1);
                    // Only "face" plus three digits from 001 to 072 is taken, matching the keys in
                    // FaceIcon.iconMap; e.g. "face073" or "face01" stays as text.
                    if (tagText.length() == 7 && tagText.substring(0, 4).equals("face") && tagText.substring(4).matches("^\\d{3}$") && Integer.valueOf(tagText.substring(4)) <= 72 && Integer.valueOf(tagText.substring(4)) > 0)
                    {
                        // The name check above already guarantees a map entry, so unboxing cannot
                        // fail; "face000" is refused by the > 0 test.
                        drawable = getResources().getDrawable(FaceIcon.iconMap.get(tagText));
                        if (drawable != null)
                        {
                            setDrawableSpan(spanStr, tagText, drawable, ret);
                        }
                    }
                }
                // Every piece, face or not, advances the offset, with the "[" it was split on.
                ret = ret + (i > 0 ? "[" : "") + aTempList;
            }
        }
        catch (Resources.NotFoundException e)
        {
            LogManager.e(getClass(), e.toString());
        }
        // Stick highlighting runs last, so it sees the at, URL and face spans already set.
        if (mStickListener != null)
        {
            SpannableStringBuilder spannableStringBuilder2 = mStickListener.applyStickHighlightText(spanStr);
            spanStr = SpannableString.valueOf(spannableStringBuilder2);
        }
        return spanStr;
    }

    protected void onSpannableString(SpannableString spanStr, String content)
    {

    }


    public void setOnStickListener(StickListener l)
    {

        this.mStickListener = l;

    }


    public void setOnReplyListener(ReplyListener l)
    {

        this.mReplyListener = l;

    }

    /**
     * The returned string replaces the one passed in before face spans are added.
     */
    public interface ReplyListener
    {


        public SpannableString toUserNameReplaceColor(SpannableString spanStr);


    }

    /**
     * Receives the finished string with its face spans; the returned builder is copied back into a
     * SpannableString.
     */
    public interface StickListener
    {


        public SpannableStringBuilder applyStickHighlightText(SpannableString spanStr);


    }


    /**
     * Replaces the default touch handling: the superclass method is never called, so only
     * clickable spans react. On a press or release, the point is moved into layout coordinates by
     * removing padding and adding scroll: x 50 with left padding 10 and no scroll gives 40. The
     * character offset there is then checked for a ClickableSpan. Returning true for a press over
     * a link keeps the release coming, and the first span's onClick runs on release only.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        boolean ret = false;
        CharSequence text = getText();
        // Spans are read from a spannable copy of the current text, so plain stored text works
        // too.
        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0)
            {
                if (action == MotionEvent.ACTION_UP)
                {
                    link[0].onClick(this);
                }
                ret = true;
            }
        }

        // Moves, cancels and touches away from a link return false, leaving the event to the
        // parent.
        return ret;
    }

}
