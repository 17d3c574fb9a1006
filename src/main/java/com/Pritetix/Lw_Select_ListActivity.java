/*
 * Shows a screen with back, photo and video buttons, where each tap finishes this activity and
 * opens another screen. The product flag stored under "index" in the "i_spy_toy" preferences is
 * written by the selection page. It decides which selection screen the on-screen back button and
 * the back key return to.
 */
package com.Pritetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class Lw_Select_ListActivity extends Activity{
	
	private ImageView lw_list_back = null;
	private ImageView lw_list_photo = null;
	private ImageView lw_list_media = null;
	/**
	 * Product flag, read once in onCreate: 0 for tank, 1 for helicopter, -1 when nothing has been
	 * stored yet.
	 */
	private int index = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.lw_select_list);
		init();
		//监听接口
		Lw_List_Listener();
		// The flag is read during onCreate, so it is already set before any click or key event can
		// be handled.
		index = ReadSharedPreferences();
		
	}
	//初始化各控件
	private void init(){
		//返回按钮
		lw_list_back = (ImageView) findViewById(R.id.lw_list_back);
		//相册按钮
		lw_list_photo = (ImageView) findViewById(R.id.lw_list_photo);
		//录像按钮
		lw_list_media = (ImageView) findViewById(R.id.lw_list_media);
	}
	//监听
	private void Lw_List_Listener(){
		lw_list_back.setOnClickListener(new List_Listener());
		lw_list_photo.setOnClickListener(new List_Listener());
		lw_list_media.setOnClickListener(new List_Listener());
	}
	//监听
	private class List_Listener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Dispatches on view id, so one listener class serves all three buttons.
			switch(v.getId()){
				case R.id.lw_list_back:Lw_List_Back();break;
				case R.id.lw_list_media:Lw_List_Media();break;
				case R.id.lw_list_photo:Lw_List_Photo();break;
				default:break;			
			}
		}
		
	}
	//进入上一个选择界面
	private void Lw_List_Back() {
		// Follows the stored flag like the back key, but any flag other than 1 goes to the tank.
		StartIntent(Lw_Select_ListActivity.this,
				index == 1 ? Lw_Select_HelicopterActivity.class : Lw_Select_TankActivity.class); 
	}
	//进入video列表
	private void Lw_List_Media() {
		StartIntent(Lw_Select_ListActivity.this,Lw_List_MediaActivity.class);	
	}	
	//进入photo列表
	private void Lw_List_Photo() {
		StartIntent(Lw_Select_ListActivity.this,Lw_List_PhotoActivity.class);
	}
	//重写back按钮方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Only 0 and 1 navigate here. For 2 or the -1 default no screen is started, unlike the
        	// on-screen back button, which sends those values to the tank screen.
        	switch(index){
        	case 0:StartIntent(Lw_Select_ListActivity.this,Lw_Select_TankActivity.class); break;
        	case 1:StartIntent(Lw_Select_ListActivity.this,Lw_Select_HelicopterActivity.class);break;
        	default:break;}
        } 
        // The key is still passed on to the default handling after any navigation above.
        return super.onKeyDown(keyCode, event);
	}
	//调用下一个Activity
	private void StartIntent(Context packageContext,Class<?>cls){
		// finish() only schedules this activity's teardown, so starting the next screen afterwards
		// still works, and this screen does not stay on the back stack.
		finish();
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
		
	}
	//读取SharedPreferences
	private int ReadSharedPreferences(){
		SharedPreferences user = getSharedPreferences("i_spy_toy",MODE_PRIVATE);
		// Returns -1 when the key has never been written.
		return user.getInt("index", -1);
		
	}

}
