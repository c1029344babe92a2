/*
 * Feeds the share grid one row per ShareBean: logo, name and an optional points label. One shared
 * click listener goes on every logo, and each logo is tagged with its bean's shareType, so the
 * listener tells platforms apart by the tag. setList swaps the whole list and redraws.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.f3.ec690597.android.R;

import java.util.List;

/**
 * 分享方式列表的适配器
 */
public class ShareAdapter extends BaseAdapter{
    private Context mContext;
    private List<ShareBean> mList;

    /**
     * Attached only when a row is inflated, so it must be set before the grid first draws; rows
     * built earlier keep the old listener.
     */
    private View.OnClickListener listener;
    /**
     * The list is kept by reference and not copied; it must not be null, since getCount reads its
     * size.
     */
    public ShareAdapter(Context mContext,List<ShareBean> list){
        this.mContext = mContext;
        this.mList = list;
    }

    public void setList(List<ShareBean> list){
        mList = list;
        notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(null == convertView) {
            viewHolder = new ViewHolder();
            convertView  = LayoutInflater.from(mContext).inflate(R.layout.share_view_include_item,parent,false);
            viewHolder.mLogoIv = (ImageView) convertView.findViewById(R.id.share_iv);
            viewHolder.mNameTv = (TextView) convertView.findViewById(R.id.share_name_tv);
            viewHolder.mPointTv = (TextView) convertView.findViewById(R.id.share_point_tv);
            viewHolder.mShareLl = (LinearLayout) convertView.findViewById(R.id.share_ll);
            // Only the logo is clickable; the name and points label take no taps.
            viewHolder.mLogoIv.setOnClickListener(listener);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ShareBean shareBean = mList.get(position);
        // The tag is rewritten on every bind, so a recycled row always carries the type of the
        // bean it shows now.
        viewHolder.mLogoIv.setTag(shareBean.shareType);
        viewHolder.mLogoIv.setImageResource(shareBean.image);
        viewHolder.mNameTv.setText(shareBean.shareName);

        showSharePointInfo(viewHolder.mPointTv,shareBean.pointNum);
        return convertView;
    }

    /**
     * 设置分享的返点
     * @param textView
     * @param sharePoint
     */
    private void showSharePointInfo(TextView textView,String sharePoint){
        try {
            // "" and "0" hide the label. For example, "5" gives "+5" followed by the tips-end
            // string. A null amount throws NullPointerException, which the catch turns into a
            // hidden label.
            if(!sharePoint.equals("")&&!sharePoint.equals("0")) {
                String pointInfo =  "+" + sharePoint	+ mContext.getString(R.string.usercenre_main_account_share_tips_end);
                textView.setVisibility(View.VISIBLE);
                textView.setText(pointInfo);
            }else{
                textView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
            textView.setVisibility(View.GONE);
        }
    }

    class ViewHolder{
        public ImageView mLogoIv;
        public LinearLayout mShareLl;
        public TextView mNameTv;
        public TextView mPointTv;
        public boolean isShow;
    }
}
