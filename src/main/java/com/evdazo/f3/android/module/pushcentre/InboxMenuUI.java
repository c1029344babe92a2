/*
 * Pop-up menu for the inbox screens that returns the user's choice as a "menu_item" code with
 * RESULT_OK and then closes. The caller's "iconview" extra selects the layout: 0 or absent labels
 * the view switch "分类" and shows delete, while any other value labels it "列表".
 */
package com.evdazo.f3.android.module.pushcentre;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.ec690597.android.R;

public class InboxMenuUI extends UI {
    View viewLine;
    View btnDelete; 
    View btnViewChange;
    View btnFresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.module_pushcentre_inbox_menus);
        btnFresh=findViewById(R.id.inbox_menu_refresh);
        btnFresh.setOnClickListener(this);
        btnViewChange=findViewById(R.id.inbox_menu_viewchange);
        btnViewChange.setOnClickListener(this);
        
        viewLine=findViewById(R.id.view_line);
        btnDelete=findViewById(R.id.inbox_menu_delete);
        btnDelete.setOnClickListener(this);
        
        TextView tv=(TextView)findViewById(R.id.inbox_menu_changeview_txt);
        // Delete and its divider are made visible only in this branch; otherwise they keep their
        // layout visibility.
        if(this.getIntent().getIntExtra("iconview", 0)==0){
            tv.setText("分类");
            viewLine.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        }else{
            tv.setText("列表");
        }
        super.onCreate(savedInstanceState);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes it without a result, which the caller sees as
        // not RESULT_OK and ignores.
        this.finish();
        return true;
    }
    @Override
    public void onClick(View v) {
        
        // The launching intent is reused as the result data. The codes are 9 for refresh, 5 for
        // delete and 4 for view change.
        Intent intent = this.getIntent();
        Bundle data = new Bundle();
        switch(v.getId()){
        case R.id.inbox_menu_refresh:
            data.putInt("menu_item", 9);
            intent.putExtras(data);
            setResult(RESULT_OK, intent);  
            finish();
            break;
        case R.id.inbox_menu_delete:
            data.putInt("menu_item", 5);
            intent.putExtras(data);
            setResult(RESULT_OK, intent);  
            finish();
            break;
        case R.id.inbox_menu_viewchange:
            data.putInt("menu_item", 4);
            intent.putExtras(data);
            setResult(RESULT_OK, intent);  
            finish();
            break;
        }
        super.onClick(v);
  }
}
