/*
 * Runs a full-screen control screen whose buttons, slider and the two images in the middle row are
 * placed by scaling an 800 by 480 design layout to the real display with integer arithmetic.
 * onCreate reads the display size and then lays out and wires the views. onResume registers the
 * manager's broadcast receiver and onPause unregisters it, after stopping any recording and
 * closing the socket. Clicks toggle icon state and pass photo, recording and power requests to the
 * wifi manager object. While recording, a background thread turns elapsed time into four digits,
 * and a Handler and Runnable loop on the main thread copies them into the time label.
 */
package com.Pritetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorneLia.Lw_Rudder;
import com.EvteMex.EvteMex_Manager;
import com.ralmerex.client;

public class Lw_Select_HelicopterActivity extends Activity {
	/**
	 * Icons of the top row, placed by Lw_Repaint_Top with ids 0 to 8 from Get_Top_Img: back,
	 * photo, video, ring, review, gra, on, turnround and wifisign. lw_helicopter_bg is not in that
	 * row and is handed to client in Init.
	 */
	private ImageView lw_helicopter_back, lw_helicopter_photo,
			lw_helicopter_video, lw_helicopter_ring, lw_helicopter_review,
			lw_helicopter_gra, lw_helicopter_on, lw_helicopter_turnround,
			lw_helicopter_wifisign, lw_helicopter_bg;
	private ImageView lw_wt_left, lw_wt_right, lw_wt_bg, lw_wt_index,
			lw_helicopter_left, lw_helicopter_right;
	private RelativeLayout lw_helicopter_bottompos, lw_helicopter_toppos,
			lw_helicopter_midpos;
	private TextView lw_helicopter_time;

	private Lw_Rudder rudder;
	/**
	 * Scratch layout params that each repaint method replaces with a new object before use, so
	 * every addView call gets its own instance.
	 */
	private RelativeLayout.LayoutParams lp;

	/**
	 * Display size in pixels from onCreate. Every position and size is design value * Width / 800
	 * or * Height / 480.
	 */
	private int Width, Height;
	/**
	 * img_x and img_y hold the last top icon placed by Get_Position. time_x and time_y are set
	 * only for id 2. left_x and left_y are reused as scratch by the rudder and bottom repaint
	 * methods, so they hold whatever the last caller wrote.
	 */
	private int img_x, img_y, right_x, right_y, left_x, left_y, time_x, time_y;

	private EvteMex_Manager wifi;
	private RelativeLayout lw_helicopter_state;

	private client show;
	
	/**
	 * index is the slider step from 1 to 63, with 32 as the centre. slidedirection is 1 left of
	 * centre and -1 right of it.
	 */
	private int index, slidedirection;
	
	/**
	 * volatile because the counting thread polls it while the main thread clears it to stop
	 * recording.
	 */
	private volatile boolean rec_fg;
	private boolean ring_fg;
	private boolean indans_fg;
	private boolean power_fg;
	
	private int screenOrientation;
	
	private long time_count;
	/**
	 * time is whole seconds recorded. time_4 time_3 : time_2 time_1 are the tens and units of
	 * minutes and of seconds. The counting thread writes them and the handler reads them.
	 */
	private int time, time_1, time_2, time_3, time_4;

	public Lw_Select_HelicopterActivity() {
		lw_helicopter_back = null;
		lw_helicopter_photo = null;
		lw_helicopter_video = null;
		lw_helicopter_ring = null;
		lw_helicopter_review = null;
		lw_helicopter_gra = null;
		lw_helicopter_on = null;
        lw_helicopter_turnround = null;
        lw_helicopter_wifisign = null;
        lw_helicopter_bg = null;
        lw_wt_left = null;
        lw_wt_right = null;
        lw_wt_bg = null;
        lw_wt_index = null;
        lw_helicopter_bottompos = null;
        lw_helicopter_left = null;
        lw_helicopter_right = null;
        lw_helicopter_time = null;
        lw_helicopter_toppos = null;
        lw_helicopter_midpos = null;
		rudder = null;
		lp = null;
		Width = 0;
		Height = 0;
		img_x = 0;
		img_y = 0;
        wifi = null;
        lw_helicopter_state = null;
        show = null;
        // 32 is the slider centre, so the thumb starts in the middle with cur 0.
        index = 32; slidedirection = 0;
        rec_fg = false;
        ring_fg = false;
        indans_fg = false;
        power_fg = false;
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        time_count = 0;
        time = 0;
        time_1 = 0; time_2 = 0; time_3 = 0; time_4 = 0;
	}

	// Refreshes the recording time label and keeps re-posting the runnable
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only arg2 == 1 updates the label, and only while rec_fg is set.
			switch (msg.arg2) {
			case 1:
				if(rec_fg){
					// Example: time 754 gives 754 / 60 = 12 minutes and 754 % 60 = 34 seconds, so
					// time_4 1, time_3 2, time_2 3, time_1 4 and the label reads "12:34".
					lw_helicopter_time.setText(time_4 + "" +  time_3 + ":" + time_2 + "" +time_1);
				}
				break;
			}
			// Re-posting on every message keeps the refresh loop alive until
			// removeCallbacksAndMessages drops whichever of the two is queued.
			handle.post(runnable);
		}
	};

	/**
	 * Runs on the main thread, because the handler is created when the activity is constructed.
	 * Each run sleeps 2 ms and then sends the arg2 1 message whose handling posts this runnable
	 * again.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			msg.arg2 = 1;
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handle.sendMessage(msg);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.lw_helicopter);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Captured once here. The later layout math in Init and the repaint methods uses these
		// values.
		Width = dm.widthPixels;
		Height = dm.heightPixels;

		// Order matters here. Init needs Width and Height, register() in onResume needs the wifi
		// manager that Init creates, and AddListener needs the views that Init looks up.
		Init();
		AddListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause drops the receiver; the next connected broadcast reopens the link.
		register();
	}

	private void Init() {
		lw_helicopter_back = (ImageView) findViewById(R.id.lw_helicopter_back);
		lw_helicopter_photo = (ImageView) findViewById(R.id.lw_helicopter_photo);
		lw_helicopter_video = (ImageView) findViewById(R.id.lw_helicopter_video);
		lw_helicopter_ring = (ImageView) findViewById(R.id.lw_helicopter_ring);
		// Matches ring_fg starting false, the same image Lw_Deal_Ring and Get_Top_Img use for the
		// off state.
		lw_helicopter_ring.setImageResource(R.drawable.voice_lighting);
		lw_helicopter_review = (ImageView) findViewById(R.id.lw_helicopter_review);
		lw_helicopter_gra = (ImageView) findViewById(R.id.lw_helicopter_gra);
		lw_helicopter_on = (ImageView) findViewById(R.id.lw_helicopter_on);
		lw_helicopter_turnround = (ImageView) findViewById(R.id.lw_helicopter_turnround);
		lw_helicopter_wifisign = (ImageView) findViewById(R.id.lw_helicopter_wifisign);
		lw_helicopter_bg = (ImageView) findViewById(R.id.lw_helicopter_bg);
		lw_helicopter_time = (TextView) findViewById(R.id.lw_helicopter_time);
		lw_wt_left = (ImageView) findViewById(R.id.lw_wt_left);
		lw_wt_right = (ImageView) findViewById(R.id.lw_wt_right);
		lw_wt_bg = (ImageView) findViewById(R.id.lw_wt_bg);
		lw_wt_index = (ImageView) findViewById(R.id.lw_wt_index);
		lw_helicopter_bottompos = (RelativeLayout) findViewById(R.id.lw_helicopter_bottomtops);
		lw_helicopter_toppos = (RelativeLayout) findViewById(R.id.lw_helicopter_toppos);
		lw_helicopter_left = (ImageView) findViewById(R.id.lw_helicopter_left);
		lw_helicopter_right = (ImageView) findViewById(R.id.lw_helicopter_right);
		lw_helicopter_midpos = (RelativeLayout) findViewById(R.id.lw_helicopter_midpos);

        lw_helicopter_state = (RelativeLayout)findViewById(R.id.lw_helicopter_state);
		rudder = (Lw_Rudder) findViewById(R.id.lw_helicopter_rudder);
        // show wraps the background image view and is then handed to the wifi manager together
        // with the wifi sign, the state layout and the rudder view.
        show = new client(this, lw_helicopter_bg);
		wifi = new EvteMex_Manager(this,lw_helicopter_wifisign,lw_helicopter_state,show,rudder,1);

		// Runs after every findViewById above, since it removes and re-adds these views with
		// computed params.
		Relayout();
	}

    /**
     * Called from each onResume and paired with unregister in onPause, so the receiver is
     * registered at most once while the activity is visible. The filter mixes system wifi actions
     * with the custom "connected" action.
     */
    public void register(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        intentFilter.addAction("connected");
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifi.evtemex_boardcast, intentFilter);
    }
	
	/**
	 * Each view gets its own ClickListener, but all of them dispatch on the view id. The wifi sign
	 * gets no listener.
	 */
	private void AddListener() {
		lw_helicopter_back.setOnClickListener(new ClickListener());
		lw_helicopter_photo.setOnClickListener(new ClickListener());
		lw_helicopter_video.setOnClickListener(new ClickListener());
		lw_helicopter_ring.setOnClickListener(new ClickListener());
		lw_helicopter_review.setOnClickListener(new ClickListener());
		lw_helicopter_gra.setOnClickListener(new ClickListener());
		lw_helicopter_on.setOnClickListener(new ClickListener());
        lw_helicopter_turnround.setOnClickListener(new ClickListener());
		lw_wt_left.setOnClickListener(new ClickListener());
		lw_wt_right.setOnClickListener(new ClickListener());
		
	}

	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.lw_helicopter_review:
				
				Lw_Deal_Review();
				break;
			case R.id.lw_helicopter_ring:
				
				Lw_Deal_Ring();
				break;
			case R.id.lw_helicopter_video:
				
				Lw_Deal_Video();
				break;
			case R.id.lw_helicopter_photo:
				
				Lw_Deal_Photo();
				break;
			case R.id.lw_helicopter_back:
				
				Lw_Deal_Back();
				break;
			case R.id.lw_helicopter_gra:
				
				Lw_Deal_Gra();
				break;
			case R.id.lw_helicopter_on:
				
				Lw_Deal_On();
				break;
			case R.id.lw_helicopter_turnround:
				
				Lw_Deal_TurnRound();
				break;
			case R.id.lw_wt_left:
				
				Lw_WT_Left();
				break;
			case R.id.lw_wt_right:
				Lw_WT_Right();
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * StartIntent finishes this activity before opening the page screen, so it is not left on the
	 * back stack.
	 */
	private void Lw_Deal_Back() {
		StartIntent(Lw_Select_PageActivity.class);
	}
	private void Lw_Deal_Photo() {
		wifi.Lw_Take_Photo();
	}

	private void Lw_Deal_Video() {
		// rec_fg is set before the thread starts, otherwise its while loop would exit at once.
		if(!rec_fg){
			rec_fg = true;
			lw_helicopter_video.setImageResource(R.drawable.videoen);
			lw_helicopter_time.setVisibility(View.VISIBLE);
			wifi.Lw_Recording();
			// Starts the label refresh loop, which the else branch stops.
			handle.post(runnable);
			time_count = 0;
			lw_helicopter_time.setText("00:00");
			// Taken before the thread starts, so elapsed time counts from the moment the button
			// was handled.
			final long start = SystemClock.elapsedRealtime();
			new Thread(){
				@Override
				public void run(){
					// 5 ms ticks since the start, 200 ticks per second, read from the clock so that
					// time beyond each sleep is not lost
					while(rec_fg){
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Example: 7350 ms elapsed gives 1470 ticks, 1470 / 200 = 7 seconds and
						// the digits 0, 0, 0, 7, shown as "00:07".
						time_count = (SystemClock.elapsedRealtime() - start) / 5;
						time = (int) (time_count / 200);
						time_1 = time % 60 % 10; time_2 = time % 60 / 10; 
						time_3 = time / 60 % 10; time_4 = time / 60 / 10; 
						
					}
				}
			}.start();
		}
		else{
			// Clearing rec_fg ends the counting loop after its current sleep.
			// removeCallbacksAndMessages(null) drops both the queued runnable and the queued
			// message, which ends the refresh loop.
			rec_fg = false;
			lw_helicopter_video.setImageResource(R.drawable.videodis);
			lw_helicopter_time.setVisibility(View.GONE);
			wifi.Lw_Recording_Stop();
			handle.removeCallbacksAndMessages(null);
			time_count = 0;
			lw_helicopter_time.setText("00:00");
		}
	}

	private void Lw_Deal_Ring() {
		// Only flips the flag and the icon. No wifi call is made for this button.
		if(ring_fg){
			ring_fg = false;
			lw_helicopter_ring.setImageResource(R.drawable.voice_lighting);
		}
		else{
			ring_fg = true;
			lw_helicopter_ring.setImageResource(R.drawable.voice);
		}
	}

	/**
	 * Flips the gravity flag and swaps between the enabled and disabled images, the same pair
	 * Get_Top_Img uses for id 5.
	 */
	private void Lw_Deal_Gra() {
		if(indans_fg){
			indans_fg = false;
			lw_helicopter_gra.setImageResource(R.drawable.gravitydis);
		}
		else{
			indans_fg = true;
			lw_helicopter_gra.setImageResource(R.drawable.gravityen);
		}
	}

	private void Lw_Deal_Review() {
		StartIntent(Lw_Select_ListActivity.class);
	}

	/**
	 * The flag is flipped first, so SetPower gets the new state. While power_fg is true the button
	 * shows off_icon.
	 */
	private void Lw_Deal_On() {
		if(power_fg){
			power_fg = false;
			lw_helicopter_on.setImageResource(R.drawable.on_icon);
		}
		else{
			power_fg = true;
			lw_helicopter_on.setImageResource(R.drawable.off_icon);
		}
		wifi.SetPower(power_fg);
		
	}

	private void Lw_Deal_TurnRound() {
	    // REVERSE_LANDSCAPE is available only from API 9, so older systems get a dialog with a
	    // single OK button instead.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
		    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		    localBuilder.setTitle("").setMessage("\u8be5\u7248\u672c\u4e0d\u652f\u6301\u6b64\u529f\u80fd!").setPositiveButton(android.R.string.ok, null);
		    localBuilder.show();
		} else {
		    // toggle between landscape and reverse landscape
		    if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
		      screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		    }
		    else{
		    	screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		    }
		    setRequestedOrientation(screenOrientation);
		}
	}
	

	/**
	 * Moves one step left, stopping at 1. Example: from 32 to 31 gives cur 1 and direction 1, so
	 * the thumb moves 2 design pixels left of centre. At index 1, cur is 31.
	 */
	private void Lw_WT_Left() {
		index = index - 1;
		if(index <= 1) index = 1;
		int cur;
		if(index <= 32){
			cur = 32 - index;
			slidedirection = 1;
		}
		else{
			slidedirection = -1;
			cur = index - 32;
		}
		
		System.out.println("cur===" + cur);
		Repaint_Bottom_Index(cur,slidedirection);
	}
	
	/**
	 * Mirror of Lw_WT_Left, stopping at 63, where cur is 63 - 32 = 31 and direction is -1.
	 */
	private void Lw_WT_Right() {
		index = index + 1;
		if(index >= 63) index = 63;
		int cur;
		if(index <= 32){
			cur = 32 - index;
			slidedirection = 1;
		}
		else{
			slidedirection = -1;
			cur = index - 32;
		}
		Repaint_Bottom_Index(cur,slidedirection);
	}

	/**
	 * Places the top icons in their unpressed images, then the time label, rudder, slider
	 * background, centred thumb and slider buttons. The top loop must run before Set_Time_Repaint,
	 * since only Get_Position(2) sets time_x and time_y.
	 */
	private void Relayout() {
		for(int i = 0; i < 9; ++i){
			Lw_Repaint_Top(i, false);
		}
		Set_Time_Repaint();
		Lw_Set_Rudder();
		Repaint_Bottom_Bg();
		Repaint_Bottom_Index(0,0);
		Repaint_Bottom_Left();
		Repaint_Bottom_Right();
	}

	private void Lw_Repaint_Top(int id, boolean pressed) {
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Each top icon is 80 by 68 design pixels.
		lp.width = Width * 80 / 800;
		lp.height = Height * 68 / 480;
		Get_Position(id);
		lp.setMargins(img_x, img_y, 0, 0);
		ImageView ImgView = Get_Top_Img(id, pressed);
		// Removing first lets a view already inside the container be re-added with new params,
		// since addView throws for a view that still has a parent.
		lw_helicopter_toppos.removeView(ImgView);
		lw_helicopter_toppos.addView(ImgView, lp);
	}

	/**
	 * Returns the view for a top slot. For ids 2 to 6 it also sets the image matching pressed. Ids
	 * outside 0 to 8 fall back to the back button.
	 */
	private ImageView Get_Top_Img(int id, boolean pressed) {
		ImageView ImgView;
		switch (id) {
		case 0:
			ImgView = lw_helicopter_back;
			break;
		case 1:
			if (pressed) {
				ImgView = lw_helicopter_photo;
			} else {
				ImgView = lw_helicopter_photo;
			}
			break;
		case 2:
			if (pressed) {
				lw_helicopter_video.setImageResource(R.drawable.videoen);
				ImgView = lw_helicopter_video;
			} else {
				lw_helicopter_video.setImageResource(R.drawable.videodis);
				ImgView = lw_helicopter_video;
			}
			break;
		case 3:
			if (pressed) {
				lw_helicopter_ring.setImageResource(R.drawable.voice);
				ImgView = lw_helicopter_ring;
			} else {
				lw_helicopter_ring.setImageResource(R.drawable.voice_lighting);
				ImgView = lw_helicopter_ring;
			}
			break;
		case 4:
			if (pressed) {
				lw_helicopter_review
						.setImageResource(R.drawable.review_lighting);
				ImgView = lw_helicopter_review;
			} else {
				lw_helicopter_review.setImageResource(R.drawable.review);
				ImgView = lw_helicopter_review;
			}
			break;
		case 5:
			if (pressed) {
				lw_helicopter_gra.setImageResource(R.drawable.gravityen);
				ImgView = lw_helicopter_gra;
			} else {
				lw_helicopter_gra.setImageResource(R.drawable.gravitydis);
				ImgView = lw_helicopter_gra;
			}
			break;
		case 6:
			if (pressed) {
				lw_helicopter_on.setImageResource(R.drawable.off_icon);
				ImgView = lw_helicopter_on;
			} else {
				lw_helicopter_on.setImageResource(R.drawable.on_icon);
				ImgView = lw_helicopter_on;
			}
			break;
		case 7:
			ImgView = lw_helicopter_turnround;
			break;
        case 8:
            ImgView = lw_helicopter_wifisign;
            break;
		default:
			ImgView = lw_helicopter_back;
			break;
		}
		return ImgView;
	}

	private void Get_Position(int id) {
		// Slots are 89 design pixels apart, starting at 7. Example at 1280 by 720: id 2 gives
		// img_x (7 + 178) * 1280 / 800 = 296 and img_y 5 * 720 / 480 = 7, while time_x is 190 *
		// 1.6 = 304 and time_y 61 * 1.5 = 91.
		img_x = (7 + id * 89) * Width / 800;
		img_y = 5 * Height / 480;
		if (id == 2) {
			time_x = (12 + id * 89) * Width / 800;
			time_y = 61 * Height / 480;
		}
	}

	private void Set_Time_Repaint() {
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(time_x, time_y, 0, 0);
		// setTextSize takes scaled pixels here. Integer division gives 20 up to a width of 799 and
		// 21 from 800 to 1599.
		lw_helicopter_time.setTextSize(Width / 800 + 20);
		lw_helicopter_toppos.removeView(lw_helicopter_time);
		lw_helicopter_toppos.addView(lw_helicopter_time, lp);
	}

	/**
	 * Places the left and right images in the middle row and passes their anchor points to the
	 * rudder. At 800 by 480 the left point is (110, 408), 38 pixels above the bottom of the left
	 * image, and the right point is (640, 348), the centre of the right image.
	 */
	private void Lw_Set_Rudder() {
		int[] bm_width = new int[2];
		int[] bm_height = new int[2];
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		bm_width[0] = Width * 80 / 800;
		bm_height[0] = Height * 286 / 480;
		left_x = Width * 70 / 800;
		left_y = Height * 160 / 480;
		lp.setMargins(left_x, left_y, 0, 0);
		lp.width = bm_width[0];
		lp.height = bm_height[0];
		lw_helicopter_midpos.removeView(lw_helicopter_left);
		lw_helicopter_midpos.addView(lw_helicopter_left, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		bm_width[1] = Width * 180 / 800;
		bm_height[1] = Height * 176 / 480;
		right_x = Width * 550 / 800;
		right_y = Height * 260 / 480;
		lp.setMargins(right_x, right_y, 0, 0);
		lp.width = bm_width[1];
		lp.height = bm_height[1];
		lw_helicopter_midpos.removeView(lw_helicopter_right);
		lw_helicopter_midpos.addView(lw_helicopter_right, lp);
		
		int ld_x, ld_y, rd_x, rd_y;
		ld_x = left_x + bm_width[0] / 2;
		ld_y = left_y + bm_height[0] - Height * 38 / 480;
		rd_x = right_x + bm_width[1] / 2;
		rd_y = right_y + bm_height[1] / 2;
		
		rudder.Set_Rudder(ld_x,ld_y,rd_x,rd_y);
	}

	/**
	 * The left slider button is 55 by 80 design pixels at (270, 410).
	 */
	private void Repaint_Bottom_Left() {
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		int bm_width, bm_height;
		bm_width = Width * 55 / 800;
		bm_height = Height * 80 / 480;
		left_x = Width * 270 / 800;
		left_y = Height * 410 / 480;
		lp.setMargins(left_x, left_y, 0, 0);
		lp.width = bm_width;
		lp.height = bm_height;
		lw_helicopter_bottompos.removeView(lw_wt_left);
		lw_helicopter_bottompos.addView(lw_wt_left, lp);
	}

	private void Repaint_Bottom_Right() {
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		int bm_width, bm_height;
		bm_width = Width * 55 / 800;
		bm_height = Height * 80 / 480;
		// The right button is at design x 476.
		left_x = Width * 476 / 800;
		left_y = Height * 410 / 480;
		lp.setMargins(left_x, left_y, 0, 0);
		lp.width = bm_width;
		lp.height = bm_height;
		lw_helicopter_bottompos.removeView(lw_wt_right);
		lw_helicopter_bottompos.addView(lw_wt_right, lp);
	}

	/**
	 * The slider track is 300 by 60 design pixels at (250, 410), spanning x 250 to 550.
	 */
	private void Repaint_Bottom_Bg() {
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		int bm_width, bm_height;
		bm_width = Width * 300 / 800;
		bm_height = Height * 60 / 480;
		left_x = Width * 250 / 800;
		left_y = Height * 410 / 480;
		lp.setMargins(left_x, left_y, 0, 0);
		lp.width = bm_width;
		lp.height = bm_height;
		lw_helicopter_bottompos.removeView(lw_wt_bg);
		lw_helicopter_bottompos.addView(lw_wt_bg, lp);
	}

	/**
	 * cur is the distance from the centre (0 to 31). The first 23 steps move the thumb 2 design
	 * pixels each, and any further steps move it 3.
	 */
	private void Repaint_Bottom_Index(int cur, int direction) {
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int bm_width, bm_height, distance_small, distance_big;
		bm_width = Width * 22 / 800;
		bm_height = Height * 48 / 480;
		distance_small = 0; distance_big = 0;
		// Example: cur 31 gives distance_big 8 and distance_small 23, an offset of 8 * 3 + 23 * 2
		// = 70. Direction 1 puts the thumb at design x 319 and direction -1 puts it at 459.
		if(cur > 23) {
			distance_big = cur - 23;
			distance_small = 23;
		}
		else{
			distance_small = cur;
		}
		// The design offset is found first and scaled once, so integer division by 800 truncates
		// only once.
		left_x = (389 - direction * distance_big * 3 - direction * distance_small * 2) * Width / 800;
		left_y = Height * 415 / 480;
		lp.setMargins(left_x, left_y, 0, 0);
		lp.width = bm_width;
		lp.height = bm_height;
		lw_helicopter_bottompos.removeView(lw_wt_index);
		lw_helicopter_bottompos.addView(lw_wt_index, lp);
		
	}
	
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// The back key leads to the same page screen as the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			StartIntent(Lw_Select_PageActivity.class);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void StartIntent(Class<?> targetClass) {
		// finish runs first, so this activity is gone from the back stack once the target starts.
		finish();
		Intent start = new Intent();
		start.setClass(getApplicationContext(), targetClass);
		startActivity(start);
	}
	
	public void onPause(){
		super.onPause();
		// Stops a recording, which completes its file and stops the label refresh. Clearing rec_fg
		// also ends the counting thread's loop.
		if(rec_fg){
			Lw_Deal_Video();
		}
		rec_fg = false;
		wifi.Socket_Close();

        // Pairs with register in onResume. unregisterReceiver throws if the receiver is not
        // registered, so the two calls must stay balanced.
        unregister();
	}

    public void unregister(){
        unregisterReceiver(wifi.evtemex_boardcast);
    }
	
}
