/*
 * Shows the product selection page: tank, helicopter and UFO buttons, a back button to the home
 * screen and an info button, over three pairs of endlessly spinning icons. Each navigating tap
 * goes through StartIntent, which finishes this activity before starting the target, so this page
 * is replaced rather than stacked. Tank, helicopter and UFO taps also store 0, 1 or 2 under
 * "index" in the "i_spy_toy" preferences. That flag is the one the list screen reads to choose its
 * back destination.
 */
package com.Pritetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Lw_Select_PageActivity extends Activity {
	//小图标旋转动画
	private RotateAnimation counterclockwise = null;
	//大图标旋转动画
	private RotateAnimation clockwise = null;
	//返回主界面
	private ImageView lw_select_back = null;
	//跳转坦克选择界面
	private ImageView lw_select_tank = null;
	//图标旋转动画
	private ImageView lw_left_rotate = null;;
	private ImageView lw_left_rotate_big = null;;
	private ImageView lw_mid_rotate = null;;
	private ImageView lw_mid_rotate_big = null;;
	private ImageView lw_right_rotate = null;;
	private ImageView lw_right_rotate_big = null;;
	//跳转直升机选择
	private ImageView lw_select_helicopter = null;
	//跳转不明选择
	private ImageView lw_select_UFO = null;
	//读取文件按钮
	private ImageView lw_select_info = null;
	
	private int Width, Height,img_x,img_y;
	//线性插值器
	private LinearInterpolator lir = null;
	//整体布局
	private RelativeLayout lw_right = null;
	private RelativeLayout lw_info = null;
	private RelativeLayout lw_mid = null;
	private RelativeLayout lw_left = null;
	private RelativeLayout lw_top = null;
	//布局参数
	private RelativeLayout.LayoutParams lp = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout must be set before init() looks the views up, or findViewById returns null
		// and the listener and animation setup fail.
		setContentView(R.layout.lw_select);
		
		//获取屏幕像素
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Screen size in pixels, captured once when the page is created.
		Width = dm.widthPixels;
		Height = dm.heightPixels;
		
		//初始化按控键
		init();
		//监听
		ImageListener();
		//动画设置
		Set_RotateAnimation();
		
	}
	//初始化按钮
	private void init(){
		
		lw_select_back = (ImageView) findViewById(R.id.lw_select_back);
		lw_select_tank = (ImageView) findViewById(R.id.lw_select_tank);
		lw_select_back = (ImageView) findViewById(R.id.lw_select_back);
		lw_left_rotate = (ImageView) findViewById(R.id.lw_left_rotate);
		lw_left_rotate_big = (ImageView) findViewById(R.id.lw_left_rotate_big);
		lw_mid_rotate = (ImageView) findViewById(R.id.lw_mid_rotate);
		lw_mid_rotate_big = (ImageView) findViewById(R.id.lw_mid_rotate_big);
		lw_right_rotate = (ImageView) findViewById(R.id.lw_right_rotate);
		lw_right_rotate_big =(ImageView) findViewById(R.id.lw_right_rotate_big);
		lw_select_helicopter = (ImageView) findViewById(R.id.lw_select_helicopter);
		lw_select_UFO = (ImageView) findViewById(R.id.lw_select_UFO);
		lw_select_info = (ImageView) findViewById(R.id.lw_select_info);
		
	}
	//监听
	private void ImageListener() {
		// Each clickable button gets its own listener instance; the rotating icons get none and
		// only animate.
		lw_select_back.setOnClickListener(new ClickListener());
		lw_select_tank.setOnClickListener(new ClickListener());
		lw_select_helicopter.setOnClickListener(new ClickListener());
		lw_select_UFO.setOnClickListener(new ClickListener());
		lw_select_info.setOnClickListener(new ClickListener());
	}
	private class ClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			// Routes by view id. The flag is written after the navigation call, which still works
			// because the target screen is only created after this handler returns.
			switch(v.getId()){
			case R.id.lw_select_back:lw_back_home();break;
			case R.id.lw_select_tank:lw_run_tank();WriteSharedPreferences(0);break;
			case R.id.lw_select_helicopter:lw_run_helicopter();WriteSharedPreferences(1);break;
			// Stores 2 for the UFO choice; lw_run_UFO starts nothing, so this page stays open.
			case R.id.lw_select_UFO:lw_run_UFO();WriteSharedPreferences(2);break;
			case R.id.lw_select_info:lw_run_info();break;
			default:break;
			}
		}
		
	};
	//跳转主界面
	private void lw_back_home() {
		StartIntent(Lw_Select_PageActivity.this,HomeActivity.class);

	}
	//设置动画
	private void Set_RotateAnimation() {
		//小图标旋转动画
		counterclockwise = new RotateAnimation(360, 0, //旋转角度的起始值和结束值
                RotateAnimation.RELATIVE_TO_SELF, //以旋转对象自身大小为基准，设置旋转圆心x坐标
                0.5f, //旋转圆心x坐标的相对值
                RotateAnimation.RELATIVE_TO_SELF, //以旋转对象自身大小为基准，设置旋转圆心y坐标
                0.5f); //旋转圆心y坐标的相对值
		// Going from 360 down to 0 over 5000 ms gives a counterclockwise turn of 72 degrees per
		// second.
		counterclockwise.setDuration(5000);//动画持续时间
		counterclockwise.setRepeatMode(Animation.RESTART);//旋转模式
		counterclockwise.setRepeatCount(Animation.INFINITE);//循环次数
		// One linear interpolator is shared by both animations, so each spins at a steady rate
		// with no easing at the start or end of a turn.
		lir = new LinearInterpolator();
		counterclockwise.setInterpolator(lir);
		
		//大图标旋转动画
		clockwise = new RotateAnimation(0,360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Going from 0 to 360 over 8000 ms turns clockwise at 45 degrees per second, slower than
		// and opposite to the small icons.
		clockwise.setDuration(8000);//动画持续时间
		clockwise.setRepeatMode(Animation.RESTART);//旋转模式
		clockwise.setRepeatCount(Animation.INFINITE);//旋转次数
		clockwise.setInterpolator(lir);
		
		// Each animation object is shared by three views, so all small icons stay in step with
		// each other, as do all big ones.
		lw_left_rotate.setAnimation(counterclockwise);
		lw_left_rotate_big.setAnimation(clockwise);
		lw_mid_rotate.setAnimation(counterclockwise);
		lw_mid_rotate_big.setAnimation(clockwise);
		lw_right_rotate.setAnimation(counterclockwise);
		lw_right_rotate_big.setAnimation(clockwise);
		// The shared animations are started after being attached, so every attached view begins
		// spinning together.
		counterclockwise.start();
		clockwise.start();
		
	}
	//跳转坦克选择界面
	private void lw_run_tank() {
		StartIntent(Lw_Select_PageActivity.this,Lw_Select_TankActivity.class);
	}
	//跳转直升机选择界面
	private void lw_run_helicopter() {
		StartIntent(Lw_Select_PageActivity.this,Lw_Select_HelicopterActivity.class);
	}
	//暂留
	private void lw_run_UFO() {
		;
	}
	//文件夹
	private void lw_run_info() {
		StartIntent(Lw_Select_PageActivity.this,Lw_Info_PageActivity.class);
	}
	//重写back按钮方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The back key returns home just like the on-screen back button and writes no flag.
        	StartIntent(Lw_Select_PageActivity.this,HomeActivity.class);
        } 
        // Default key handling still runs after the navigation above.
        return super.onKeyDown(keyCode, event);
	}
	//调用下一个Activity
	private void StartIntent(Context packageContext,Class<?>cls){
		finish();
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
		
	}
	//写入SharedPreferences
	private void WriteSharedPreferences(int buf){
		//SharedPreference存入标志位，用于区别不同产品
		SharedPreferences user = getSharedPreferences("i_spy_toy",MODE_PRIVATE);
		// commit() writes synchronously, so the value is stored before this method returns.
		SharedPreferences.Editor edit = user.edit();
	     // Overwrites any earlier choice, so only the last product tapped is kept.
	     edit.putInt("index", buf);
	     edit.commit();
	}
	
}
