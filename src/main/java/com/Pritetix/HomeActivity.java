/*
 * Shows a full-screen splash image that fades from full to 70% opacity over 1.5 s after a 3.5 s
 * delay, then opens Lw_Select_PageActivity. A handler and a runnable form a polling loop on the UI
 * thread: the runnable sleeps 20 ms and sends a message, and the handler reposts the runnable and
 * checks whether the animation has ended. Tapping the image once the animation has started skips
 * the wait, and Back ends the whole process.
 */
package com.Pritetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class HomeActivity extends Activity 
{
    ImageView homepage = null;
    
    static WifiManager wifimanager = null;
    static AlphaAnimation alphaAnimation1 = null;
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        //此为设置屏幕长亮，全屏无title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
   	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setContentView(R.layout.main);
        
        init();//控件初始化函数
        
        // Turns Wi-Fi on if it is off.
        EvteMex_Open();
        
        NextPage();
        // Starts the polling loop that decides when to leave the splash.
        handler.post(runnable);
    }
    
    private void init()
    {
        homepage = (ImageView) findViewById(R.id.lw_homepage);
        
        homepage.setOnClickListener(new homepageClicked());
    }
    
    private void NextPage()
    {
        alphaAnimation1 = new AlphaAnimation(1, 0.7f);  
        alphaAnimation1.setDuration(1500); 
        // With the 3500 ms offset and the 1500 ms duration, hasEnded turns true about 5 s after
        // the first frame.
        alphaAnimation1.setStartOffset(3500);
        alphaAnimation1.setRepeatCount(0);  
        homepage.setAnimation(alphaAnimation1);
        alphaAnimation1.start();  
    }
    
    private void EvteMex_Open()
    {
    	wifimanager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        if(!wifimanager.isWifiEnabled())
	    	   wifimanager.setWifiEnabled(true);
    }
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) 
        {
            // The repost comes before the check, so removeCallbacks below must cancel this fresh
            // post, or the loop would keep running after finish.
            handler.post(runnable);
            
            if(alphaAnimation1.hasEnded())
            {
                handler.removeCallbacks(runnable);
                finish(); 
                Intent i = new Intent(HomeActivity.this,Lw_Select_PageActivity.class); 
                HomeActivity.this.startActivity(i);
            }
        }

    };
    
    Runnable runnable = new Runnable() 
    {   
        int i = 0;         
        public void run()
        {                        
            //定义一个消息
            Message msg = handler.obtainMessage();
            try 
            {
                // Runs on the UI thread, where the handler was created, so each tick holds that
                // thread for 20 ms.
                Thread.sleep(20);
                msg.arg1 = i++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendMessage(msg);
        }
    };
    @Override
    public boolean onKeyDown(int keycode,KeyEvent event)
    {
    	if(keycode == KeyEvent.KEYCODE_BACK)
    	{
    		   finish(); 
               // Killing the process after finish makes Back exit the app instead of returning to
               // an earlier activity.
               android.os.Process.killProcess(android.os.Process.myPid());
    	}
    	return   super.onKeyDown(keycode,event); 
    }
    //点击首页图片的监听器
    private class homepageClicked implements View.OnClickListener
    {
        public void onClick(View v)
        {
           // Taps before the animation has started do nothing.
           if(alphaAnimation1.hasStarted())//判断动画是否已开始
           {
               alphaAnimation1.cancel();
               // The loop's next step may be its message rather than the runnable; both go, or
               // the message would open the select page a second time.
               handler.removeCallbacksAndMessages(null);
               finish();  
               Intent mainIntent = new Intent(HomeActivity.this,Lw_Select_PageActivity.class);                       
               HomeActivity.this.startActivity(mainIntent);
           }
        }
        
    }
}
