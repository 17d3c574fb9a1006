/*
 * Drives a Wi-Fi control link. When the broadcast receiver sees a connection to a network whose
 * SSID starts with "LW", it binds a UDP socket on port 60034 and starts a thread that every 10 ms
 * packs the rudder values into a frame and sends it to the resolved host on that port. It also
 * starts the client view. Losing the connection, or calling Socket_Close, sets the volatile isStop
 * flag so the loop exits, stops the client and closes the socket. The index fixed at construction
 * picks the frame layout for the whole session.
 */
package com.EvteMex;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorneLia.Lw_Rudder;
import com.Pritetix.R;
import com.ralmerex.client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class EvteMex_Manager 
{
     private Context context = null;    //获得Activity上下文
     private WifiManager manager = null; //获得WifiManager对象
     private ProgressDialog dialog = null; //用于动画显示状态
     private ImageView lw_tank_signal = null;
     
     private DatagramSocket socket = null;
     private InetAddress Inetaddress = null;
     private Thread Receive = null;
     
     /**
      * Twelve-byte frame for index 0, rebuilt in place on every tick; check_sum reads bytes 0 to
      * 10, so those must be filled before it is called.
      */
     private byte[] SBuf = new byte[12];
     /**
      * Six-byte frame for index 1, also rebuilt in place on every tick.
      */
     private byte[] Helicopter = new byte[6];
     String hello = "11211167";
     private RelativeLayout lw_state = null;
     
     /**
      * Set once the socket binds and cleared on close or disconnect; the receiver checks it to
      * ignore repeat connected broadcasts.
      */
     private boolean create_success = false;
	 private DatagramPacket send_packet = null;
	 private DatagramPacket receive_packet = null;
	 private Thread send = null;
	 
	 /**
	  * Read by the send thread and written from the UI side, hence volatile; true ends the send
	  * loop after its current tick.
	  */
	 private volatile boolean isStop = false;
	
	private client show = null;
	private Lw_Rudder lw_rudder = null;
	
	/**
	 * Goes out as byte 3 of the index 0 frame and is XORed with the rudder byte for byte 4;
	 * SetByte4 replaces it while the loop runs.
	 */
	private int fort = 0xca;
	/**
	 * 0 selects the 12-byte frame and 1 the 6-byte frame; any other value makes each tick send
	 * nothing.
	 */
	private int index = -1;
	private int power = 0;
     
	/**
	 * Only stores references and switches Wi-Fi on if it is off; no socket exists until the
	 * receiver sees an LW connection.
	 */
	public EvteMex_Manager(Context context,ImageView lw_tank_signal,RelativeLayout lw_state,client show,Lw_Rudder lw_rudder, int index)
	{
		this.context = context;
		this.lw_state = lw_state;
		this.show = show;
		this.lw_rudder = lw_rudder;
		this.index = index;
		
		manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    this.lw_tank_signal = lw_tank_signal;
		 
		if(!manager.isWifiEnabled())
	    	manager.setWifiEnabled(true);
	}
	
	/**
	 * Same check as the constructor, so Wi-Fi can be turned back on after EvteMex_Close.
	 */
	public void EvteMex_Open()
	{
	    if(!manager.isWifiEnabled())
	    	manager.setWifiEnabled(true);
	}
    public void Lw_Take_Photo()
    {
    	show.Lw_Photo_Start();
    }
    
    public void Lw_Recording()
    {
    	show.Lw_Recording_Start();
    }
    public void Lw_Recording_Stop()
    {
    	show.Lw_Recording_Stop();
    }
	public void EvteMex_Close()
	{
		if(manager.isWifiEnabled())
       		manager.setWifiEnabled(false);
	}
    
	public void CreateProgressDialog(String message,int time)
	{
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(false);
		dialog.setMessage(message);
		dialog.show();
	}
	  
	
	public void SetPower(boolean power_fg)
	{
		if(power_fg)
			power = 1;
		else
			power = 0;
	}

	/**
	 * The bind and the host lookup are tried separately, so a failed lookup leaves the socket
	 * bound while Inetaddress keeps its earlier value. When the bind fails isStop is left true, so
	 * a send loop started after this call exits before its first send.
	 */
	public void CreateSocket(String host)
	{
		try {
    	    //创建UDP数据报通信的socket，绑定端口60034
    		socket = new DatagramSocket(60034) ;
    		create_success = true;
    		isStop = false;
    	} catch (SocketException e)
        {
    		create_success = false;
    		isStop = true;
    		Log.e("","Socket 创建失败！");
		   e.printStackTrace();
		}
    	try {
    		Inetaddress = InetAddress.getByName(host);
    		Log.e("","Inetaddress 创建成功！");
		
    	} catch (UnknownHostException e) {
			Log.e("","Inetaddress 创建失败！");
			e.printStackTrace();
		} 
	}
    
    private void senddata(byte[] buffer)
    {
        //把字节数组组装成UDP数据报，通过socket发送
        try {
    	         // The destination port is the same as the local bound port, 60034.
    	         send_packet = new DatagramPacket(buffer, buffer.length, Inetaddress, 60034) ;
    		     socket.send(send_packet) ;
           } catch (IOException e) {
	           e.printStackTrace();
       }
    }
    private void Lw_Send_Data()
    {
    	// A new thread is made only when none is running, so calling this while the loop is alive
    	// adds no second sender.
    	if(send == null || send.isAlive() == false)
    	{
    		send = new Thread()
    		{
    			public void run() 
    			{
	    			    while(isStop == false)
    			         { 
    			            try {
								// Paces the loop at one frame per 10 ms plus send time; an
								// interrupt is printed and the loop carries on.
								Thread.sleep(10);
								Lw_Update_Data(index);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
    			            
	    			  }
    		  }
    	   };
    	   
    	   send.start();
    	}
    }
    
    /**
     * Integer.toHexString gives lowercase digits with no prefix: 202 becomes "ca", and -1 comes
     * out as its 32-bit two's complement, "ffffffff".
     */
    public static String convertDecimalToHex(int value)
    {
        return Integer.toHexString(value) ;
    }

    private void Lw_Update_Data(int index)
    {
    	Update_Buffer(index);
    }
    
    private void Update_Buffer(int index)
    {
    	switch (index)
        {
    	      case 0:
    	      { 
                  // Example: with rudder byte 0x10 and the default fort 0xca, move_speed is 0xda.
                  byte move_speed = (byte) (lw_rudder.byte3 ^ fort);
                  SBuf[0] = (byte)0x55;
                
                  SBuf[1] = (byte)0xAA;
                  SBuf[2] = lw_rudder.byte3;
                  SBuf[3] = (byte) fort;
                  SBuf[4] = move_speed;
                  SBuf[5] = (byte) 0x00;
                  SBuf[6] = (byte) 1;
                  SBuf[7] = (byte) 0;
                  SBuf[8] = (byte) 0;
                  SBuf[9] = (byte) 0;
                  SBuf[10] = (byte) 0;
                  // Has to come after bytes 0 to 10 are set, since it sums them.
                  SBuf[11] = check_sum();
                  senddata(SBuf);//发送UDP数据包
                  break;
    	     }
    	     case 1:
    	     {    
    	    	 // The byte casts keep only the low eight bits, so a value of 300 goes out as 44.
    	    	 Helicopter[0] = (byte) lw_rudder.ud_num;
    	    	 Helicopter[1] = (byte) lw_rudder.leftvalue;
    	    	 Helicopter[2] = (byte) lw_rudder.upvalue;
    	    	 Helicopter[3] = 1;
    	    	 Helicopter[4] = 1;
    	    	 Helicopter[5] = 1;
    	    	 senddata(Helicopter);
    	    	 break;
    	     }
    	     default:break;
        } 
    	
           
    }
    /**
     * Adds bytes 0 to 10 with byte overflow wrapping, which keeps the low eight bits of the sum.
     * Example: 0x55, 0xAA, 0x10, 0xCA, 0xDA, 0x00, 0x01 and four zeros add up to 0x2B4, so the
     * check byte is 0xB4.
     */
    private byte check_sum()
    {
    	byte add = 0;
    	for(int i = 0;i < 11; i++)
    		add = (byte) (add +  SBuf[i]);
    	
    	add = (byte) (add & 0xff);
    	
    	return add;
    }
    
    public void SetByte4(int fort)
    {
    	this.fort = fort;
    }
    
    /**
     * isStop is set first so the loop stops calling senddata; a send already under way when the
     * socket closes fails with an IOException that senddata catches and prints.
     */
    public void Socket_Close()
    {
    	isStop = true;
    	
    	  show.Stop();
          create_success = false;  
          if(socket != null && socket.isClosed() == false)
              socket.close();
    }
    
    /**
     * Only network state changes act here: connecting to an "LW" network opens the socket and
     * starts sending, once until the link is closed; any other state stops sending and closes the
     * socket.
     */
    public BroadcastReceiver evtemex_boardcast = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
           if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))
           {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                 switch (state)
                 {
                      default:
                          break;
            
                }
                    
           }
           if ("connected".equals(intent.getAction())) {
                  intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            }
            // 监听WIFI连接状态改变
            if ((WifiManager.NETWORK_STATE_CHANGED_ACTION).equals(intent.getAction())) {
				// 从getExtra获取到网络信息
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					// 从网络信息获取连接状态
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					
					// 判断是否处于连接状态,并更新图标
					// A connected broadcast while the link is up changes nothing: binding the port
					// again would fail and end the send loop, and Start would turn the video off.
					if (state == NetworkInfo.State.CONNECTED && !create_success) 
					{
						WifiInfo info =  manager.getConnectionInfo();
						try {
							// CreateSocket overwrites this when its host lookup succeeds.
							Inetaddress = InetAddress.getLocalHost();
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
			        	
						// getSSID wraps the name in double quotes, so they are stripped before the
						// prefix check; networks not starting with LW leave the link idle.
						if(info.getSSID().replace("\"", "").startsWith("LW"))
						{
			              // The host comes from the lw.host system property, with a built-in
			              // fallback; the socket has to exist before Lw_Send_Data starts the loop.
			              CreateSocket(System.getProperty("lw.host", "192.168.10.123"));
			              lw_state.setVisibility(View.GONE);
			              Lw_Send_Data();
			              Log.e("","Connect!!");
			              show.Start();
		                  lw_tank_signal.setImageResource(R.drawable.wifisigle1);
						}
					}
					else if (state != NetworkInfo.State.CONNECTED) {
						lw_tank_signal.setImageResource(R.drawable.wifisigle0);
						lw_state.setVisibility(View.VISIBLE);
						show.Stop();
						isStop = true;
						create_success = false;  
				          if(socket != null && socket.isClosed() == false)
				              socket.close();
					}   
				}
		}
     }
 };
    
}
