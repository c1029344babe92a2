/*
 * After the parent sets up the title bar, tbShowButtonLeft(false) runs first. Then the same left
 * button gets a new background, is made visible again and sends the "ACTION_SLIDER" broadcast on
 * each tap.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Intent;
import android.view.View;

import com.evdazo.f3.ec690597.android.R;

/**
 * 左侧按钮点击时发送侧滑广播的基类
 */
public class SlideBaseActivity extends UI {
    @Override
    public void initUIResource() {
        super.initUIResource();
        tbShowButtonLeft(false);
        View btnleft = tbGetButtonLeft();
        btnleft.setBackgroundResource(R.drawable.framework_btn_commen_bg);
        btnleft.setVisibility(View.VISIBLE);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SlideBaseActivity.this.sendBroadcast(new Intent("ACTION_SLIDER"));
            }
        });

    }

}
