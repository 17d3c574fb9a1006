/*
 * Runs a full-screen landscape control screen for a device reached through EvteMex_Manager: it
 * places two stick areas and a row of top and bottom buttons in proportion to the screen, turns
 * button presses into calls on the manager, and feeds accelerometer tilt to the Lw_Rudder view
 * when gravity mode is on. onCreate measures the screen, finds the views, builds the client and
 * manager, starts the sensors and calls EvteMex_Open. onResume registers the manager's receiver
 * and re-lays out the buttons. A recording timer runs a worker thread that writes the digit
 * fields, while a self-reposting Handler loop shows them. Leaving through back, the list button or
 * onPause closes the socket and drops the receiver exactly once.
 */
package com.Pritetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LorneLia.Lw_Rudder;
import com.EvteMex.EvteMex_Manager;
import com.ralmerex.client;

import java.util.List;

@SuppressWarnings("deprecation")
public class Lw_Select_TankActivity extends Activity implements SensorEventListener {

	private ImageView lw_tank_back = null ;
	private ImageView lw_tank_photo = null ;
	private ImageView lw_tank_video = null ;
	private ImageView lw_tank_ring = null ;
	private ImageView lw_tank_review = null ;
	private ImageView lw_tank_gra = null ;
	private ImageView lw_tank_on = null ;
	private ImageView lw_tank_turnround = null ;
	private ImageView lw_tank_wifisign = null ;
	
	private ImageView lw_tank_bg = null ;
	private ImageView lw_wt_up = null ;
	private ImageView lw_wt_down = null ;
	
	
	private ImageView lw_tank_left = null ;
	private ImageView lw_tank_right = null ;
	private TextView lw_tank_time = null ;
	/**
	 * Built in init() from the status views, the client and the rudder; the buttons, the receiver
	 * registration and every lifecycle exit call into it, so it must exist before Lw_Tank_Listener
	 * and onResume run.
	 */
	private EvteMex_Manager evtemex_manager = null ;
	
	private boolean lw_photo_pressed = false ;
	/**
	 * Volatile because the timer thread polls it in its loop; clearing it on the main thread is
	 * what lets that thread see the change and end.
	 */
	private volatile boolean lw_video_pressed = false ;
	private boolean lw_ring_pressed = false ;
	
	private RelativeLayout lw_tank_midpos = null ;
	
	private int VISIBLE = View.VISIBLE;
	private int GONE = View.GONE;
	
	private boolean camera_use = false ;
	private boolean lw_on_pressed = false ;
	
	/**
	 * Static, so every instance of this screen in the process shares the last orientation chosen
	 * by Lw_Rotate_Screen.
	 */
	private static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    static SensorManager sensormanager = null ;
    private int touch_id ;
    private int touch_x ;
    private int touch_y ;
	
    /**
     * time holds whole seconds since recording began; time_1 to time_4 are its digits, written by
     * the timer thread and read by handleMessage.
     */
    private int time = 0 ;
    private int time_1 = 0 ;
    private int time_2 = 0 ;
    private int time_3 = 0 ;
    private int time_4 = 0 ;
	
	private byte[] translate_data = new byte[1];
	
	private RelativeLayout lw_state = null ;
	
	private long time_count = 0 ;
	
	private client show = null ;
	
	private Lw_Rudder lw_tank_rudder = null ;
	
	private int left_x = 0 ;
	private int left_y = 0 ;
	private int right_x = 0 ;
	private int right_y = 0 ;
	
	private RelativeLayout layout_top = null ;
	private RelativeLayout layout_bottom = null ;
	private RelativeLayout.LayoutParams lp = null ;
	
	/**
	 * Holds the last value passed to SetByte4 by the up or down button.
	 */
	private int fort = 0x0040 ;
	
	/**
	 * Screen size in pixels, read once in onCreate; all layout below scales positions given for an
	 * 800 by 480 reference screen.
	 */
	private int Width = 0 ;
	private int Height = 0 ;
	
	/**
	 * Scratch outputs of Get_Position and Get_Bottom_Position, read by the caller right after each
	 * call.
	 */
	private int img_x = 0 ;
	private int img_y = 0 ;
	private int img_w = 0 ;
	private int img_h = 0 ;
	
	/**
	 * Set only when Get_Position handles id 2, so Set_Time_Repaint must run after the top loop has
	 * reached the video button.
	 */
	private int time_x = 0 ;
	private int time_y = 0 ;
	
	private boolean photo_pressed = false ;
	
	/**
	 * Gravity mode flag toggled by Lw_Tank_Gra; onSensorChanged reads it to choose the rudder
	 * type.
	 */
	private boolean indan_fg = false ;
	
	@SuppressLint("HandlerLeak")
	Handler handle = new Handler(){
		@Override  
	    public void handleMessage(Message msg) {  
	        super.handleMessage(msg);
	        // arg2 == 1 marks messages sent by runnable; once recording has stopped, the text is
	        // no longer updated.
	        if ((msg.arg2 == 1)&&lw_video_pressed){  
	           lw_tank_time.setText(time_4 + "" + time_3 + ":" + time_2 + "" + time_1);
	        }	        
	        // Reposting keeps the display loop alive; only removeCallbacksAndMessages ends it.
	        handle.post(runnable) ;
	    }  
	};
    
    /**
     * Each run sleeps 2 ms on the thread that runs it, then sends a message; handleMessage posts
     * this runnable again, so the two keep each other going until removeCallbacksAndMessages drops
     * whichever of them is queued.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();              
            msg.arg2 = 1;
            try {
            	Thread.sleep(2) ;	// 2ms
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handle.sendMessage(msg);
        }
    };
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       // A window feature can only be requested before setContentView, so this order is required.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
       setContentView(R.layout.lw_tank);
       
       DisplayMetrics dm = getResources().getDisplayMetrics();
       Width = dm.widthPixels;
       Height = dm.heightPixels;
       // Width and Height must be set before init(), because Lw_Set_Rudder scales from them;
       // init() must precede Init_Sensor, whose callbacks use lw_tank_rudder, and
       // Lw_Tank_Listener, which uses evtemex_manager.
       init() ;
       Init_Sensor() ;
   	   Lw_Tank_Listener() ;
	}
	
    /**
     * evtemex_manager must already exist, so this runs after init(), in onResume. unregisterReceiver
     * throws for a receiver that is not registered, so each registration allows only one unregister().
     */
    public void register() { 
  
        // Wifi state actions handled by the wifi manager's receiver
        IntentFilter mWifiStateFilter = new IntentFilter();  
  
        mWifiStateFilter.addAction("android.net.wifi.STATE_CHANGE");  
        mWifiStateFilter.addAction("android.net.wifi.SCAN_RESULTS");  
        mWifiStateFilter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");  
        mWifiStateFilter.addAction("connected"); 
        mWifiStateFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE"); 
        mWifiStateFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE"); 
        mWifiStateFilter.addAction("android.net.wifi.RSSI_CHANGED");
        mWifiStateFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        // The manager's own receiver gets these actions; unregister() must be given the same
        // object.
        this.registerReceiver(evtemex_manager.evtemex_boardcast, mWifiStateFilter);  
  
    }  
    
	private void init()
	{
	   lw_tank_bg =(ImageView)findViewById(R.id.lw_tank_bg) ;	
       lw_tank_back= (ImageView) findViewById(R.id.lw_tank_back);  
       lw_tank_photo= (ImageView) findViewById(R.id.lw_tank_photo);  
       lw_tank_video= (ImageView) findViewById(R.id.lw_tank_video);  
       lw_tank_ring= (ImageView) findViewById(R.id.lw_tank_ring);  
	   // The starting image matches lw_ring_pressed being false.
	   lw_tank_ring.setImageResource(R.drawable.voice_lighting) ;
       lw_tank_review= (ImageView) findViewById(R.id.lw_tank_review); 
       lw_tank_gra = (ImageView) findViewById(R.id.lw_tank_gra); 
       lw_tank_on = (ImageView) findViewById(R.id.lw_tank_on); 
       lw_tank_turnround = (ImageView) findViewById(R.id.lw_tank_turnround); 
       lw_tank_wifisign = (ImageView) findViewById(R.id.lw_tank_wifisign); 
       
       lw_wt_up = (ImageView) findViewById(R.id.lw_wt_up);
       lw_wt_down = (ImageView) findViewById(R.id.lw_wt_down);
       
	   lw_tank_rudder=(Lw_Rudder)findViewById(R.id.lw_tank_rudder) ;
	   lw_tank_time = (TextView) findViewById(R.id.lw_tank_time) ;
	   lw_tank_left= (ImageView) findViewById(R.id.lw_tank_left);
	   lw_tank_right = (ImageView) findViewById(R.id.lw_tank_right);
       lw_state = (RelativeLayout)findViewById(R.id.lw_state) ;
       Lw_Set_Rudder()	 ;
	   // show is built first because the manager takes it as an argument.
	   show=new client(Lw_Select_TankActivity.this,lw_tank_bg);
	   evtemex_manager =new EvteMex_Manager(Lw_Select_TankActivity.this,lw_tank_wifisign,lw_state,show,lw_tank_rudder,0); 
	}
	
	private void Lw_Set_Rudder()
	{
	   RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
			LayoutParams.WRAP_CONTENT);	
	   
	   // Two equal stick areas. On a 1280 by 720 screen each is 288 by 264, the left one at
	   // 120,390 and the right one at 872,390.
	   int bm_width = Width*180/800 ;
	   int bm_height = Height*176/480 ;
	   
	   
	   left_x = Width*75/800 ;
	   left_y = Height*260/480 ;
	   lp.setMargins(left_x, left_y, 0, 0);
	   lp.width = bm_width ;
	   lp.height = bm_height ;
	   RelativeLayout layout = (RelativeLayout) findViewById(R.id.lw_tank_midpos);
	   // Removing and re-adding the view is how new layout params are applied to a child already
	   // in the layout.
	   layout.removeView(lw_tank_left);
	   layout.addView(lw_tank_left, lp); 
	   
	   RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);	
	   
	   right_x = Width*545/800 ;
	   right_y = Height*260/480 ;
	   lp1.setMargins(right_x, right_y, 0, 0);
	   lp1.width = bm_width ;
	   lp1.height = bm_height ;
	   layout.removeView(lw_tank_right);
	   layout.addView(lw_tank_right, lp1); 
	   
	   // Centres of the two areas; in the 1280 by 720 example they are 264,522 and 1016,522, and
	   // they are handed to the rudder.
	   int ld_x = left_x + bm_width/2 ;
	   int ld_y = left_y + bm_height/2 ;
	   int rd_x = right_x + bm_width/2 ;
	   int rd_y = right_y + bm_height/2 ;
	   lw_tank_rudder.Set_Rudder(ld_x, ld_y, rd_x, rd_y);
	}
	
	
	private void Lw_Tank_Listener()
	{
	   // Each view gets its own Tank_Listener; they all dispatch by view id, so sharing one would
	   // behave the same.
	   lw_tank_back.setOnClickListener(new Tank_Listener()) ;
	   lw_tank_photo.setOnClickListener(new Tank_Listener()) ;
	   lw_tank_video.setOnClickListener(new Tank_Listener()) ;
	   lw_tank_ring.setOnClickListener(new Tank_Listener()) ;
	   lw_tank_review.setOnClickListener(new Tank_Listener());
	   lw_tank_gra.setOnClickListener(new Tank_Listener());
	   lw_tank_on.setOnClickListener(new Tank_Listener());
	   lw_tank_turnround.setOnClickListener(new Tank_Listener());
	   lw_tank_wifisign.setOnClickListener(new Tank_Listener());
	   lw_wt_up.setOnClickListener(new Tank_Listener());
	   lw_wt_down.setOnClickListener(new Tank_Listener());
	   // Runs at the end of onCreate, before onResume registers the receiver.
	   evtemex_manager.EvteMex_Open() ;
	}
	
	private void Lw_Tank_Gra()
	{
		// Only the flag and the icon change here; onSensorChanged reads the flag on the next
		// accelerometer event.
		if (indan_fg)
		{
			indan_fg = false ;
			lw_tank_gra.setImageResource(R.drawable.gravitydis);	
		}
		else
		{
			indan_fg = true ;
			lw_tank_gra.setImageResource(R.drawable.gravityen);	
		}
	}
	
	private void Lw_Photo_Deal()
	{
		// Photo handling is entirely in the manager; no local state changes.
		evtemex_manager.Lw_Take_Photo() ;
	}
	
	private void Lw_Ring_Deal()
	{
		// Toggles only the flag and icon; Repaint redraws from the flag after a resume.
		if (lw_ring_pressed == false)
		{
			lw_ring_pressed = true ;
			lw_tank_ring.setImageResource(R.drawable.voice) ;
		}
		else
		{
			lw_ring_pressed = false ;
			lw_tank_ring.setImageResource(R.drawable.voice_lighting) ;
		}
	}
	private class Tank_Listener implements OnClickListener
	{

		public void onClick(View arg0) {
			// Ids not listed, such as the wifi sign, fall through with no action.
			switch(arg0.getId()) 
			{
			   case R.id.lw_tank_back:
				   Lw_Back_Select() ;
				break;
			   case R.id.lw_tank_photo:
				   Lw_Photo_Deal() ;
				break;
			   case R.id.lw_tank_video:
				   Lw_Video_Deal() ;
				break;
			   case R.id.lw_tank_ring:
				   Lw_Ring_Deal() ;
				break;	
			   case R.id.lw_tank_review:
				   Lw_List_Page() ;
				break;
			   case R.id.lw_tank_gra:
				   Lw_Tank_Gra() ;
				break;
		       case R.id.lw_tank_on:
	               Lw_Tank_On() ;
	            break ;
		       case R.id.lw_tank_turnround:
			       Lw_Rotate_Screen() ;
			   break ;
		       case R.id.lw_wt_up:
			       // Each press sends its fixed value through SetByte4 and keeps it in fort.
			       fort = 0x008a;
			       evtemex_manager.SetByte4(fort) ;
			   break ;
		       case R.id.lw_wt_down:
			       fort = 0x004a;
			       evtemex_manager.SetByte4(fort) ;
		   break ;
			}
		}
	  
    }	
	
	private void Lw_Back_Select()
	{
		   // Stops the display loop first so no message touches views after the socket closes; a
		   // running recording is still stopped later by onPause, because lw_video_pressed stays
		   // set.
		   handle.removeCallbacksAndMessages(null);
		   evtemex_manager.Socket_Close() ;
		   unregister() ;
		   // StartIntent finishes this screen, so isFinishing() is true in onPause and the
		   // receiver is not unregistered a second time.
		   StartIntent(Lw_Select_TankActivity.this, Lw_Select_PageActivity.class);
	}
	
	private void Lw_List_Page()
	{
		// A recording is stopped, so its file is completed.
		if (lw_video_pressed)
		{
			Lw_Video_Deal() ;
		}		
		// Cleared before leaving so onPause does not try to stop the recording again.
		lw_video_pressed = false ;
		unregister() ;
		evtemex_manager.Socket_Close() ;
		StartIntent(Lw_Select_TankActivity.this,Lw_Select_ListActivity.class);
	}
	
	@SuppressLint("NewApi")
	private void Lw_Rotate_Screen()
	{
		// Reverse landscape exists only from Gingerbread on, so older versions only get a message
		// box.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)
		{		
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("").setMessage("\u8be5\u7248\u672c\u4e0d\u652f\u6301\u6b64\u529f\u80fd!").setPositiveButton(android.R.string.ok, null);
            builder.show();
		}  
		else
		{
			// Each press switches between landscape and reverse landscape, and the first press
			// goes to reverse.
			if( screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
			{
	           screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;  
			}
	        else
	        {
	        	screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ;
	        }
			// Applies the new orientation at once; on the next press the static field has the
			// opposite value.
			this.setRequestedOrientation(screenOrientation);  
		}
	}
	
	private void Lw_Video_Deal()
	{
		if (lw_video_pressed == false)
		{
			// The flag is set before the thread starts, so its while loop runs at least once.
			lw_video_pressed = true ;
			lw_tank_video.setImageResource(R.drawable.videoen) ;
			lw_tank_time.setVisibility(VISIBLE) ;
		    evtemex_manager.Lw_Recording() ;
		    // Starts the display loop; handleMessage keeps it going while the flag is set.
		    handle.post(runnable) ;
		    time_count = 0 ;
		    lw_tank_time.setText("00:00") ;
		    // Timer thread: every 5 ms it counts the time since the start in 5 ms ticks, so 200
		    // ticks make one second however long each pass takes. For example, time_count 12600
		    // gives time 63, digits 0,1,0,3 and "01:03". Clearing lw_video_pressed is the only
		    // thing that ends the loop.
		    final long start = SystemClock.elapsedRealtime() ;
		    Thread t = new Thread()
		    {
		    	public void run()
		    	{
		    	   while (lw_video_pressed)
		    	   {
		    		   try {
	             	         Thread.sleep(5) ;
	                       } catch (InterruptedException e) {
                              e.printStackTrace();
                           }
   		    		// Derived from elapsed real time rather than by counting passes, so a late
   		    		// sleep does not slow the clock.
   		    		time_count = (SystemClock.elapsedRealtime() - start) / 5 ;
		    		time = (int)(time_count/200) ;
		    		time_1 = (time)%60%10 ;
		    		time_2 = (time)%60/10 ;
		    		time_3 = (time)/60%10 ;
		    		// time_4 is not limited to one digit; at 6000 seconds time/60 is 100, so
		    		// time_4 becomes 10 and the display shows 100:00.
		    		time_4 = (time)/60/10 ;
		    	   }
		    	}
		    };
		    t.start();
		}
		else
		{
			// Clearing the flag ends the timer thread's loop after its current pass.
			lw_video_pressed = false ;
			lw_tank_video.setImageResource(R.drawable.videodis) ;
			lw_tank_time.setVisibility(GONE) ;
			evtemex_manager.Lw_Recording_Stop() ;
		    // Drops the queued runnable or message, whichever is pending, which ends the display
		    // loop.
		    handle.removeCallbacksAndMessages(null);
		    time_count = 0 ;
		    lw_tank_time.setText("00:00") ;
		}
	}
	
	private void Lw_Tank_On()
	{
		if (lw_on_pressed==false)
		{
		   lw_on_pressed=true;
		   lw_tank_on.setImageResource(R.drawable.off_icon);
		}
		else
		{
		   lw_on_pressed=false;
		   lw_tank_on.setImageResource(R.drawable.on_icon);
		}		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
		// Unregisters here and finishes through StartIntent; onPause then still stops any
		// recording, because this path leaves lw_video_pressed set.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			unregister() ;
			if (lw_video_pressed)
			{
			    handle.removeCallbacksAndMessages(null);
			}	
			evtemex_manager.Socket_Close() ;
			StartIntent(Lw_Select_TankActivity.this, Lw_Select_PageActivity.class); 
        } 
		// Other keys, and the back key after the code above, fall through to the default handling.
		return super.onKeyDown(keyCode, event);
    }
	
	public void unregister() {  
		  
        // Must be paired with a prior register(); a second call without one throws.
        this.unregisterReceiver(evtemex_manager.evtemex_boardcast);  
  
    }  
	
	
	public void onResume() {
       super.onResume();
       // Registration here pairs with the unregister in onPause, or with the back, list and
       // back-button paths when this screen is finishing.
       register() ;
       Repaint() ;
	 }
	
	private void Repaint()
	{
		// The video, ring, gravity and power buttons are redrawn in their current state.
		boolean[] pressed = { false, false, lw_video_pressed, lw_ring_pressed, false, indan_fg, lw_on_pressed, false, false };
		for(int i = 0; i < 9;i++)
		{
		   // The index is the slot from left to right; Get_Top_Img maps slots 0 to 8 to the back,
		   // photo, video, ring, review, gravity, power, rotate and wifi views.
		   Top_Repaint(i,pressed[i]) ;
		}
		Set_Time_Repaint() ;
		for(int i = 0; i < 2;i++)
		{
		   Bottom_Repaint(i) ;
		}
	}
	
	private void Top_Repaint(int id,boolean pressed)
	{
		// Also stores layout_top, which Set_Time_Repaint uses afterwards.
		layout_top= (RelativeLayout) findViewById(R.id.lw_tank_toppos) ;
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		// Each top button is 80 by 68 on the reference screen, so 128 by 102 at 1280 by 720.
		lp.width = Width*80/800 ;
		lp.height = Height*68/480 ;
		Get_Position(id) ; 
		lp.setMargins(img_x, img_y, 0, 0);
		ImageView ImgView = Get_Top_Img(id,pressed) ;
		layout_top.removeView(ImgView);				
		layout_top.addView(ImgView, lp); 
	}
	
	private void Get_Position(int id)
	{
		// Slots are 89 reference pixels apart; on a 1280 wide screen slot 8 starts at 719 times
		// 1280 divided by 800, which is 1150, and ends at 1278.
		img_x = (id*89+7)*Width/800 ;
		img_y = Height*5/480 ;
		if (id == 2)
		{
			time_x = (id*89+12)*Width/800 ;
		   time_y = Height*61/480 ;
		}
	}
	
	private void Set_Time_Repaint()
	{
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
        lp.setMargins(time_x, time_y, 0, 0);
        // Integer division, so the size only grows by whole steps: 20 at 800 wide, 21 at 1280.
        lw_tank_time.setTextSize(20+(Width/800)) ;
		layout_top.removeView(lw_tank_time);				
		layout_top.addView(lw_tank_time, lp); 
	}
	
	
	private void Bottom_Repaint(int id)
	{
	    layout_bottom= (RelativeLayout) findViewById(R.id.lw_tank_bottomtops) ;
	    lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);	
	    Get_Bottom_Position(id) ; 
	    lp.setMargins(img_x, img_y, 0, 0);
	    lp.width = Width*80/800 ;
	    lp.height = Height*80/480 ;
	    ImageView ImgView = Get_Bottom_Img(id) ;
	    layout_bottom.removeView(ImgView);				
	    layout_bottom.addView(ImgView, lp); 			
	}
	
	private void Get_Bottom_Position(int id)
	{
		if (id == 0)
		{
		   // Places the two buttons around the centre: on an 800 wide screen at 300 and 420, each
		   // 80 wide, leaving a 40 pixel gap.
		   img_x = (Width/2-Width*100/800) ;
		}
		else if (id == 1)
		{
		   img_x = (Width/2+Width*20/800) ;	
		}
		img_y = Height*360/480 ;
	}
	
	private ImageView Get_Bottom_Img(int id)
	{
		ImageView ImgView = null ;
		switch(id)
		{
		  // Index 0 is the up button and 1 the down button; any other index falls back to up.
		  case 0:
			  ImgView = lw_wt_up ;
		break ;
		  case 1:
			  ImgView = lw_wt_down ;
		  break ;
		  default:
			  ImgView = lw_wt_up ;
		break ;
		}
		return ImgView ;
		
	}
	
	
	private ImageView Get_Top_Img(int id,boolean pressed)
	{
		ImageView ImgView = null ;
		switch(id)
		{
		  case 0:
			  ImgView = lw_tank_back ;
		break ;
		  case 1:
			if (pressed)
			{
			   ImgView = lw_tank_photo ;
			}
            else
            {
            	ImgView = lw_tank_photo ;
            }    
		break ;
		  case 2:
			if (pressed)
			{
				// The image is set from the passed state because this view was rebuilt after a
				// resume.
				lw_tank_video.setImageResource(R.drawable.videoen) ;
				ImgView = lw_tank_video ;
			}
            else
            {
            	lw_tank_video.setImageResource(R.drawable.videodis) ;
            	ImgView = lw_tank_video ;
            }    
		break ;
		  case 3:
			if (pressed)
			{
			   lw_tank_ring.setImageResource(R.drawable.voice) ;	
			   ImgView = lw_tank_ring ;
			}
            else
            {
               lw_tank_ring.setImageResource(R.drawable.voice_lighting) ;
               ImgView = lw_tank_ring ;
            }    
		break ;
		  case 4:
			if (pressed)
			{
			   lw_tank_review.setImageResource(R.drawable.review_lighting);	
			   ImgView = lw_tank_review ;
			}
            else
            {
               lw_tank_review.setImageResource(R.drawable.review);
               ImgView = lw_tank_review ;
            }    
		break ;
		  case 5:
			if (pressed)
			{
			   lw_tank_gra.setImageResource(R.drawable.gravityen);	
			   ImgView = lw_tank_gra ;
			}
            else
            {
               lw_tank_gra.setImageResource(R.drawable.gravitydis);
               ImgView = lw_tank_gra ;
            }    
		break ;
		  case 6:
			if (pressed)
			{
			   lw_tank_on.setImageResource(R.drawable.off_icon);	
			   ImgView = lw_tank_on ;
			}
            else
            {
               lw_tank_on.setImageResource(R.drawable.on_icon);
               ImgView = lw_tank_on ;
            }    
		break ;
		  case 7:
			  ImgView = lw_tank_turnround ;
		break ;
		  case 8:
			  ImgView = lw_tank_wifisign ;
		break ;
		  default:
			  ImgView = lw_tank_back ;
		break ;
		}
		return ImgView ;
		
	}
	
	private void Init_Sensor()
	{
		sensormanager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);  
	       // The orientation sensor is only looked up when an accelerometer exists; without one,
	       // only the toast is shown.
	       List<Sensor> sensors = sensormanager.getSensorList(Sensor.TYPE_ACCELEROMETER);  
	       if(sensors != null && sensors.size() != 0) 
	       {  
	            for(Sensor sensor:sensors) 
	            {  
	            	// Registers the default accelerometer once per listed accelerometer; the
	            	// manager keeps a single registration for the same listener and sensor pair.
	            	sensormanager.registerListener(this,sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_FASTEST);  
	            }
	            sensors = sensormanager.getSensorList(Sensor.TYPE_ORIENTATION); 
	            if(sensors != null && sensors.size() != 0) 
		       {  
		            for(Sensor sensor:sensors) 
		            {  
		             sensormanager.registerListener(this, sensormanager.getDefaultSensor(Sensor.TYPE_ORIENTATION) , SensorManager.SENSOR_DELAY_NORMAL); 
		            }
		       } 
	        }  
	       else  
	       {   	  
	           // Shown only when the device reports no accelerometer; onSensorChanged is then
	           // never called for tilt.
	           Toast.makeText(getBaseContext(), "\u6ca1\u6709\u53d1\u73b0\u52a0\u901f\u4f20\u611f\u5668!", Toast.LENGTH_SHORT).show();  
	       }  
		
	}
	
	/**
	 * Leaving or going to the background stops a recording and closes the link; onResume registers
	 * the receiver again, and the next connected broadcast reopens the link.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (lw_video_pressed)
		{
		   Lw_Video_Deal() ;
		}
		lw_video_pressed = false ;
		evtemex_manager.Socket_Close() ;
		// The back and list buttons drop the receiver themselves before they finish this screen.
		if (!isFinishing())
		   unregister() ;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops every sensor registration this listener holds, for both sensor types.
		sensormanager.unregisterListener(this);
	}
	
	private void StartIntent(Context packageContext,Class<?> cls)
	{
		// finish() only marks this screen for closing; the new one still starts, and onPause and
		// onDestroy run afterwards.
		finish();
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
	}

	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}

	public void onSensorChanged(SensorEvent event) {
		      switch(event.sensor.getType())
		      {
		        case Sensor.TYPE_ORIENTATION:
		        break;
		        case Sensor.TYPE_ACCELEROMETER:
		        // Maps tilt to the range -15 to 15: a reading of 4.9 gives 4.9 divided by 10,
		        // times 15, which is 7.35 and rounds to 7; readings beyond plus or minus 10 are
		        // clamped.
		        int x = (int)Math.rint((event.values[1]/10)*15) ;
		        if (x < -15)
		        {
		        	x = -15 ;
		        }
		        if (x > 15)
		        {
		        	x = 15 ;
		        }
		        int y = (int) Math.rint((event.values[0]/10)*15) ;
		        if (y < -15)
		        {
		        	y = -15 ;
		        }
		        if (y > 15)
		        {
		        	y = 15 ;
		        }
		        // Gravity mode sends the tilt as a position with type 2; otherwise only type 1 is
		        // set, and the position is left unchanged.
		        if (indan_fg)
		        {
		           lw_tank_rudder.SetType(2);
		           lw_tank_rudder.SetPosition(x, y);
                   System.out.println("x==" + x + " y==" + y) ;
		        }	
		        else
		        {
		        	lw_tank_rudder.SetType(1);
		        }		        
		        break;
		      }
	}
}
