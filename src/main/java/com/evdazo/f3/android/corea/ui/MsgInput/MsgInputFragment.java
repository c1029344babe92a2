/*
 * Builds the input row from framework_msg_input and keeps the face grid and the soft keyboard as
 * alternatives: showing one hides the other. Sending goes through the host activity, taken as
 * OnMsgListener in onAttach. A face tap inserts the icon at the grid position into the
 * FaceEditText. Public helpers let the host set the hint, show the picture button and close or
 * focus the input.
 */
package com.evdazo.f3.android.corea.ui.MsgInput;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.ec690597.android.R;

/**
 * The message input that chat and topic screens embed as msg_fragment: a FaceEditText (msg_et), a
 * face picker, a picture button and a send button. The host activity is its OnMsgListener.
 */
public class MsgInputFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private OnMsgListener mListener;
	private FaceEditText mMsgEt;
	private View mPicBtn;
	private GridView mFaceGv;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// OnMsgListener.
		mListener = (OnMsgListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.framework_msg_input, container, false);
		mMsgEt = (FaceEditText) view.findViewById(R.id.msg_et);
		mPicBtn = view.findViewById(R.id.msg_pic_btn);
		mFaceGv = (GridView) view.findViewById(R.id.msg_face_gv);
		mFaceGv.setAdapter(new FaceAdapter());
		mFaceGv.setOnItemClickListener(this);
		mPicBtn.setOnClickListener(this);
		view.findViewById(R.id.msg_face_btn).setOnClickListener(this);
		view.findViewById(R.id.msg_send_btn).setOnClickListener(this);
		// Touching the input brings the keyboard back in place of the faces.
		mMsgEt.setEditTextOnClick(new FaceEditText.EditTextOnClick() {
			@Override
			public void onClick() {
				hideFaceDetailView();
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_face_btn:
			// Acts as a toggle: if faces are visible, it switches to the keyboard; otherwise it
			// hides the keyboard and then shows the grid.
			if (isFaceShowing()) {
				requestFocus();
			} else {
				hideFaceAndKeyBoard();
				mFaceGv.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.msg_send_btn:
			// The raw text is sent, but text that is empty after trimming is rejected with a toast
			// and not sent.
			String msg = mMsgEt.getText().toString();
			if (msg.trim().length() == 0) {
				EasyToast.showShort(R.string.msg_input_empty);
				return;
			}
			// After a send the field is cleared and both the faces and the keyboard are closed.
			mListener.onSend(msg);
			mMsgEt.setText("");
			hideFaceAndKeyBoard();
			break;
		case R.id.msg_pic_btn:
			// Passes the current text with an empty picture array and does not clear the field.
			mListener.onSend(mMsgEt.getText().toString(), new String[0]);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the same FaceIcon.IconList that FaceAdapter draws, so the tapped cell
		// and the inserted icon match.
		mMsgEt.insertIcon(FaceIcon.IconList.get(position));
	}

	public void hideFaceAndKeyBoard() {
		hideFaceDetailView();
		// The keyboard is hidden by the input's window token, so the view must already be
		// attached.
		getInputMethodManager().hideSoftInputFromWindow(mMsgEt.getWindowToken(), 0);
	}

	public void showSendPicBtn(boolean show) {
		mPicBtn.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setInputHint(String hint) {
		mMsgEt.setHint(hint);
	}

	public void requestFocus() {
		hideFaceDetailView();
		mMsgEt.requestFocus();
		// Focus is requested first so the keyboard opens on the input.
		getInputMethodManager().showSoftInput(mMsgEt, 0);
	}

	public boolean isFaceShowing() {
		return mFaceGv.getVisibility() == View.VISIBLE;
	}

	public void hideFaceDetailView() {
		mFaceGv.setVisibility(View.GONE);
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return FaceIcon.IconList.size();
		}

		@Override
		public Object getItem(int position) {
			return FaceIcon.IconList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are; only new cells are created at 32dp square and
			// centred.
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				int size = ScreenUtils.dip2px(parent.getContext(), 32);
				iv = new ImageView(parent.getContext());
				iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			iv.setImageResource(FaceIcon.IconList.get(position));
			return iv;
		}
	}
}
