/*
 * Pulls an MJPEG stream from a camera host over a plain socket, shows each frame in an ImageView
 * and can hand frames to native code for AVI recording or one-off image saving. Start creates the
 * HttpRequest and a handler on the calling thread's Looper, then connect spawns a reader thread
 * that parses multipart headers and posts decoded bitmaps to that handler. The fields isStop,
 * photo_flag and video_flag are written by caller methods and read by the reader thread on every
 * part. SendCmd sends control commands on its own thread, fetching a pid once and reusing it.
 */
package com.ralmerex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.Pritetix.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;

public class client {
	static {
		System.loadLibrary("mjpeg_video"); // 加载底层库
	}

	private Context mContext = null;
	private ImageView imView = null;
	private Boolean isStop = true; // 手动停止标志
	/**
	 * Host comes from the lw.host system property, with a fixed fallback; the port is 7060.
	 */
	private String conStr = "http://" + System.getProperty("lw.host", "192.168.10.123") + ":7060";
	private HttpRequest http = null; // HTTP请求处理对象
	private String cmdPid = ""; // 控制口令
	private Bitmap image = null; // 视频帧
	private Bitmap buf = null;
	private Handler messageHandler = null; // 消息处理对象
	private Looper looper = null;
	private boolean show_start = false;
	private boolean photo_flag = false;
	private boolean video_flag = false;

	private FileOutputStream outStream; // 文件流

	// JNI NDK //
	private native void on(); // 启动实时存储
	private native void off(); // 停止实时存储
	private native void End(); // 结束视频

	private native void Snapshot(); // 启动保存图片
	private native void SetAviFileName(String File);
	private native void Run(byte[] file, int len);
	private native void SetImaFileName(String File);
	private native void doSnapshot(byte[] file, int len);
	
	private Socket server=null;
	
	public client(Context context, ImageView imageView) {
		mContext = context;
		imView = imageView;
	}

	// 接收网络视频线程     　　　　　
	public void connect() { //启动视频
		// Acts as a toggle: when stopped it starts a reader thread, otherwise it only sets isStop
		// so the running loop exits after its current part.
		if (isStop) {
			isStop = false;
			new Thread() { // 新启动一个线程
				@Override
				public void run() {
					try { 
						URL url = new URL(conStr);
						server = new Socket(url.getHost(), url.getPort());
						OutputStream os = server.getOutputStream();
						InputStream in = server.getInputStream();
						StringBuffer req = new StringBuffer();
						req.append("GET " + url.getFile() + " HTTP/1.0\r\n");
						req.append("Host: " + url.getHost() + "\r\n");
						req.append("\r\n");
						// The request is ASCII, so its char count equals its byte count.
						os.write(req.toString().getBytes(), 0, req.length());
						DataInputStream dataInputStream = new DataInputStream(
								new BufferedInputStream(in));
						StreamSplit mis = new StreamSplit(dataInputStream);
						String boundary;
						// 分析http头并获取多部分信息 get content type and boundary
						Hashtable<String, String> header = mis.readHeaders();
						String type = header.get("content-type");
						// For a type such as "multipart/x-mixed-replace;boundary=frame", index+9
						// skips "boundary=" and gives "frame", which becomes "--frame", while type
						// is cut to "multipart/x-mixed-replace;".
						int boundary_index = type
								.indexOf("boundary=");
						if (boundary_index != -1) {
							boundary = type.substring(boundary_index + 9);
							type = type.substring(0, boundary_index);
							if (!boundary.startsWith("--"))
								boundary = "--" + boundary;
						} else {
							// With no boundary parameter the marker falls back to a bare "--".
							boundary = "--";
						}
						// 跳过数据流开头无需使用的数据 Skip any material between headers and
						// the
						// first boundary
						if (type.startsWith("multipart/x-mixed-replace")) {
							mis.skipToBoundary(boundary);
						}
						// 发送消息，通知开始接收数据
						Message msgStart = Message.obtain();
						msgStart.arg1 = 1;
						// arg1 1 means started or failed; handleMessage takes no action for it.
						messageHandler.sendMessage(msgStart);
						for (;;) {
							// 持续读取文件流 Read a part
							if (boundary != null) {
								header = mis.readHeaders();
								if (mis.isAtStreamEnd()) {
									break;
								}
								type = header.get("content-type");
								if (type == null) {
									throw new Exception("No part content type");
								}
							}
							// A nested multipart part swaps in its own boundary and skips to it
							// instead of reading image bytes.
							if (type.startsWith("multipart/x-mixed-replace")) {
								boundary_index = type.indexOf("boundary=");
								boundary = type
										.substring(boundary_index + 9);
								mis.skipToBoundary(boundary);
							} else { 
								// Read the part and send image to
								// handler
								byte[] imageData = mis
										.readToBoundary(boundary);
								// An empty part is treated as end of stream.
								if (imageData.length == 0)
									break;
								Message msg = Message.obtain();
								msg.arg1 = 0;
								// decodeByteArray returns null for bytes it cannot decode, and
								// that null is still posted.
								msg.obj = BitmapFactory.decodeByteArray(
										imageData, 0, imageData.length);
								messageHandler.sendMessage(msg);
								// One-shot: the flag is cleared first so only this frame goes to
								// the snapshot file.
								if(photo_flag)
								{
									photo_flag=false;
									doSnapshot(imageData,imageData.length);
								}
								// Unlike photo_flag this stays set, so every frame is appended
								// until Lw_Recording_Stop.
								if (video_flag) {
									Run(imageData,imageData.length);
								}
							}
							try {
								Thread.sleep(2); // 休眠2毫秒
							} catch (InterruptedException e) {
							}
							// 手动停止
							if (isStop) 
								break; 
						}
						server.close(); // 关闭套接字
					} catch (Exception ex) {
						ex.printStackTrace();
						System.out.println("错误"); // 打印抓取错误信息
						try {
							if (server != null)
								server.close(); // closed on errors too
						} catch (Exception e) {
						}
						// The Toast is posted so it is built on the handler's Looper thread rather
						// than the reader thread.
						messageHandler.post(new Runnable() { public void run() {
						Toast.makeText(mContext, "无法连接上服务器!", Toast.LENGTH_SHORT)
								.show(); } });
						Message msgStart = Message.obtain();
						msgStart.arg1 = 1;
						messageHandler.sendMessage(msgStart);// 消息通知
					}
				}

			}.start(); //启动线程
		} else {
			isStop = true;
		}
	}

	// 接收信息处理
	class MessageHandler extends Handler { // 继承自Handler类,用于线程间交互消息
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) { // 消息循环处理，在此必须要重写消息处理函数
			// arg1 0 carries a frame; buf keeps the most recent one.
			switch (msg.arg1) {
			case 0:
				buf = (Bitmap) msg.obj; // 保存到统一的全局图片
				imView.setImageBitmap((Bitmap) msg.obj); // 每次更新_imgView画面	
				break;
			case 1: 
			    break;
			}
		}
	}

	// 启动视频接收
	public void Start() { 
		show_start = true;
		this.http = new HttpRequest();
		// 信息处理实例化
		looper = Looper.myLooper();
		messageHandler = new MessageHandler(looper);
		// The reader thread posts to messageHandler, so it starts once the handler exists.
		this.connect();
	}

	// 发送控制命令
	public void SendCmd(final String cmd) {
		new Thread() { //新开线程
			public void run() {
				try {
					// Only the host is reused, so commands go to the default HTTP port, not 7060.
					String url = "http://" + new URL(conStr).getHost()
							+ "/cgi/action.cgi?cmd=";
					if (cmdPid.equals("")) {
						String tmp= http.doGet(url + "p");
						// 取pid
						cmdPid = tmp.substring(tmp.indexOf(">") + 1,
								tmp.lastIndexOf("<")).trim();
					}
					// If no pid could be read the command is dropped.
					if (!cmdPid.equals("")) {
						// 执行操作
						http.doGet(url + cmd + "&pid=" + cmdPid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start(); //启动线程
	}
	
	//摄像开始
	public void Lw_Recording_Start()
	{
		//path路径名
		try {
			File sdCardDir = Environment.getExternalStorageDirectory();
			// Picks the first Media_N.avi not yet present under /music/.
			String bootname = Lw_Get_Video(sdCardDir.getPath());
			File saveFile = new File(sdCardDir + "/music/", bootname);
			saveFile.getParentFile().mkdirs();
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}
			String PathToAviName = saveFile.getAbsolutePath();
			// The native side needs the file name before on() starts writing.
			SetAviFileName(PathToAviName);
			video_flag = true;
			on();
		} catch (Exception e) {
			e.printStackTrace();
			// Without its file nothing is recorded.
			video_flag = false;
		}
	}
	
	public void Stop()
	{
		// Only acts after Start; it ends the stream loop but leaves any recording flag as it is.
		if(show_start)
		{
			show_start = false;
			isStop = true;
			imView.setImageResource(R.drawable.defaultremoteback);
		}
	}
	
	public boolean Lw_Recording_Stop()
	{
		if (video_flag) {
			video_flag = false;
			off();
		}
		// Returns true whether or not recording was active.
		return true;
	}
	
	public String Lw_Get_Photo(String path)
	{
		// Probes from 1 upward: if IMG_1 and IMG_2 exist it returns IMG_3.png, even when higher
		// numbers also exist.
		long i = 1;
		String bootname = "";
		while(true)
		{
			File File_Check = new File(path+"/music/", "IMG_"+i+".png");
			if(!File_Check.exists())
			{
				bootname = "IMG_"+i+".png";
				break;
			}else {
				i++;
			}
		}
		return bootname;
	}
	
	public String Lw_Get_Video(String path)
	{
		long i = 1;
		String bootname = "";
		while(true)
		{
			File File_Check = new File(path+"/music/", "Media_"+i+".avi");
			if(!File_Check.exists())
			{
				bootname = "Media_"+i+".avi";
				break;
			}else {
				i++;
			}
		}
		return bootname;
	}
	
	public void Lw_Photo_Start()
	{
		// path路径名
		try {
			File sdCardDir = Environment.getExternalStorageDirectory();
			String bootname = Lw_Get_Photo(sdCardDir.getPath());
			File saveFile = new File(sdCardDir + "/music/", bootname);
			saveFile.getParentFile().mkdirs();
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}
			String PathToImgName = saveFile.getAbsolutePath();
			SetImaFileName(PathToImgName);
			// Opening and closing the stream leaves the file empty before native code fills it.
			outStream = new FileOutputStream(saveFile);
			outStream.close();
			Snapshot();
			// Set last, so the reader thread saves the next frame only once the file name and
			// Snapshot are ready.
			photo_flag = true;
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when an exception skipped the return above.
		photo_flag = false;
	}
}
