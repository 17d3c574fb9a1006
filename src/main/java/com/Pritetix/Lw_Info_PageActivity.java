/*
 * Shows one of three help images at a time, pages through them with previous and next buttons, and
 * can go back to the select page. cur_page, from 0 to 2, is the only state. The prev handler steps
 * it up and the next handler steps it down, each wrapping at the ends, and lw_deal_page then picks
 * which image is visible. Page 1 shows lw_info3 and page 2 shows lw_info2.
 */
package com.Pritetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class Lw_Info_PageActivity extends Activity 
{

	private ImageView lw_info_back = null;
	private ImageView lw_info1 = null;
	private ImageView lw_info2 = null;
	private ImageView lw_info3 = null;
	
	private ImageView lw_info_prev = null;
	private ImageView lw_info_next = null;
	
	/**
	 * Local copies of the View visibility constants, used by lw_deal_page.
	 */
	private int GONE = View.GONE;
	private int VISIBLE = View.VISIBLE;
	/**
	 * Starts at 0; no visibility is set here until the first button press.
	 */
	private int cur_page = 0;
    public void onCreate(Bundle icicle)
    {
    	super.onCreate(icicle);
        //此为设置屏幕长亮，无title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
   	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
   		setContentView(R.layout.lw_info);
   		init();
   		lw_info_listener();
    }
    
    /**
     * Must run before lw_info_listener, which attaches listeners to these fields.
     */
    private void init()
    {
    	//初始化控件
    	lw_info_back = (ImageView) findViewById(R.id.lw_info_back);
    	lw_info1 = (ImageView) findViewById(R.id.lw_info1);
    	lw_info2 = (ImageView) findViewById(R.id.lw_info2);
    	lw_info3 = (ImageView) findViewById(R.id.lw_info3);
    	
    	lw_info_prev = (ImageView) findViewById(R.id.lw_info_prev);
    	lw_info_next = (ImageView) findViewById(R.id.lw_info_next);
    }
    private void lw_info_listener()
    {
    	//设置监听器
    	lw_info_back.setOnClickListener(new Info_Listener());
    	lw_info_prev.setOnClickListener(new Info_Listener());
    	lw_info_next.setOnClickListener(new Info_Listener());
    }
    
    /**
     * This page is finished before the select page starts, so Back from there does not come back
     * here.
     */
    private void lw_info_back_page()
    {
    	 //返回到首页
    	 finish(); 
         Intent mainIntent = new Intent(Lw_Info_PageActivity.this,Lw_Select_PageActivity.class);                       
         Lw_Info_PageActivity.this.startActivity(mainIntent);
    }
    
    /**
     * Steps forward with wrap, 0 to 1 to 2 to 0; from page 0 this shows lw_info3.
     */
    private void lw_info_prev_page()
    {
    	cur_page++;
    	if(cur_page >= 3)
    	    cur_page = 0;
    	Log.e("","cur_page=="+cur_page);
    	lw_deal_page(cur_page);
    }
    
    /**
     * Steps backward with wrap, 0 to 2 to 1 to 0; from page 0 this shows lw_info2.
     */
    private void lw_info_next_page()
    {
    	cur_page--;
    	if(cur_page < 0)
    	    cur_page = 2;
    	Log.e("","cur_page=="+cur_page);
    	lw_deal_page(cur_page);
    }
    
    /**
     * Pages 0 to 2 each make exactly one image visible; any other value leaves visibility
     * unchanged.
     */
    private void lw_deal_page(int page)
    {
        switch(page)
        {
            case 0:
            {
            	lw_info1.setVisibility(VISIBLE);
            	lw_info2.setVisibility(GONE);
            	lw_info3.setVisibility(GONE);
            	break;
            }
            case 1:
            {
            	lw_info1.setVisibility(GONE);
            	lw_info2.setVisibility(GONE);
            	lw_info3.setVisibility(VISIBLE);
            	break;
            }
            case 2:
            {
            	lw_info1.setVisibility(GONE);
            	lw_info2.setVisibility(VISIBLE);
            	lw_info3.setVisibility(GONE);
            	break;
            }
            default:
            	break;
        }
    }
    /**
     * A single handler class serves all three buttons and chooses the action by the clicked view's
     * id.
     */
    private class Info_Listener implements View.OnClickListener
    {
          public void onClick(View v)
          {
              switch(v.getId())
              {
                   case R.id.lw_info_back:
                   {
                	   lw_info_back_page();
                	   break;
                   }
                   case R.id.lw_info_prev:
                   {
                   	   lw_info_prev_page();
                   	   break;
                   }
                   case R.id.lw_info_next:
                   {
                	   lw_info_next_page();
                	   break;
                   }
                   default:
                	   break;   
              }
          }
    }
}
