/*
 * Draws two on-screen control sticks over the rest of the layout and turns finger positions into
 * control values. The constructor scales the stick images from an 800×480 design to the real
 * screen, and Set_Rudder must then be given the two centre points so it can set the touch bounds
 * and travel lengths. Once the surface exists, two threads redraw the left and right screen halves
 * every few milliseconds from the bmrock_Lx/Ly and bmrock_Rx/Ry fields. onTouchEvent and
 * SetPosition move those fields and run Deal_Left_Rudder or Deal_Right_Rudder, which fill byte3 in
 * layout 0 and ud_num, upvalue and leftvalue in layouts 1 and 2. The drawing threads read isStop
 * to know when to finish.
 */
package com.LorneLia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.Pritetix.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/* 摇控器类
 *
 *  包含摇控器的图形绘制，触摸位置处理，状态变换，与无人机挂接
 *
 *
 */
public class Lw_Rudder extends GLSurfaceView implements Drawable.Callback{
	/**
	 * Each drawing loop runs until isStop is set, and surfaceDestroyed joins both threads.
	 */
	private Thread RLeft = null;//左摇控器绘制事件
	private Thread RRight = null;//右摇控器绘制事件
	private Bitmap bmrock_R = null;//摇控器背景图片
	private Bitmap bmrock_L = null;//摇控器背景图片
	private int bmrock_Lwidth = 0;//背景图片宽度
	private int bmrock_Lheight = 0;//背景图片高度
	private int bmrock_Rwidth = 0;//背景图片宽度
	private int bmrock_Rheight = 0;//背景图片高度
	private SurfaceHolder mHolder = null;
	private int Width = 0;//屏幕的宽度
	private int Height = 0;//屏幕的高度
	private Paint mPaint = null;//画笔
	private DisplayMetrics dm = null;//像素
	private MyRenderer renderer = null;

	private int bmrock_Lx = 0;//左摇臂x坐标
	private int bmrock_Ly = 0;//左摇臂y坐标
	private int bmrock_Rx = 0;//右摇臂x坐标
	private int bmrock_Ry = 0;//右摇臂y坐标
	private int preleft = 0;//左摇臂状态
	private int preright = 0;//右摇臂状态
	/**
	 * Volatile because the drawing threads read it while the UI thread writes it in surfaceCreated
	 * and surfaceDestroyed.
	 */
	private volatile boolean isStop = false;//是否停止
	/**
	 * Picks the layout (0, 1 or 2), which chooses the images, the bounds in Set_Rudder and the
	 * value encoding in the Deal methods.
	 */
	private int lw_select_index = 0;//摇控器的类型

	private int bmrock_ldx = 0;//左摇杆原中心位置x
	private int bmrock_ldy = 0;//左摇杆原心位置y
	private int bmrock_rdx = 0;//右摇杆原中心位置x
	private int bmrock_rdy = 0;//右摇杆原心位置y

	/**
	 * Holds the pointer id that owns each stick; -1 means no finger owns it.
	 */
	private int left_id = -1;//左摇杆触摸id
	private int right_id = -1;//右摇杆触摸id

	private int updir = 0;//右摇杆上下
	private int leftdir = 0;//右摇杆左右

	/**
	 * Layout 0 keeps it in 0..7 as the low three bits of byte3; layouts 1 and 2 scale it up to
	 * MaxValue with a floor of 1.
	 */
	public int ud_num = 0;//存储高度控制元素--这个值是传到指令包里的
	/**
	 * In layouts 1 and 2 the centre is 8: up gives 8 plus the magnitude and down gives 8 minus it.
	 */
	public int upvalue = 0;//数值_目前传送前8分率数值
	/**
	 * In layouts 1 and 2 the centre is 128: left gives 128 minus the magnitude and right gives 128
	 * plus it.
	 */
	public int leftvalue;//数值_目前传送前8分率数值---128

	private int bmrock_lmaxx ;//左摇杆左右控制元素x最大值
	private int bmrock_lminx ;//左摇杆左右控制元素x最小值
	private int bmrock_lminy ;//左摇杆左右控制元素y最小值
	private int bmrock_lmaxy ;//左摇杆左右控制元素y最大值
	private int bmrock_rmaxx ;//右摇杆x最大的坐标值
	private int bmrock_rminx ;//右摇杆x最小的坐标值
	private int bmrock_rminy ;//右摇杆y最小的坐标值
	private int bmrock_rmaxy;//右摇杆y最大的坐标值

	/**
	 * In layout 0 the right stick's direction bit is 0 or 128 (bit 7 of byte3), and the left
	 * stick's is 0 or 8 (bit 3).
	 */
	private	int lrdir	= 1;//左右方向
	private	int uddir	= 1;//上下方向控制元素

	private	int lr_num	= 0;//左右方向控制元素

	private Util util = null;

	/**
	 * Layout 0 packs both sticks into this byte: the high nibble is the right stick's direction
	 * bit plus its magnitude shifted left by 4, and the low nibble is the left stick's direction
	 * bit plus its magnitude. 0x88 means both direction bits set with zero magnitude.
	 */
	public byte byte3 = (byte) 0x88;//前进 上升

	RelativeLayout layout_midpos = null;

	//关于无人机的参数
	private int type;
	/**
	 * Set while type is 2, so the next other type recentres the sticks once.
	 */
	private boolean Reset;

	public Lw_Rudder(Context context)
	{
		super(context);
	}

	/**
	 * Only this constructor loads the bitmaps, paint and renderer; everything else in the class
	 * depends on them.
	 */
	public Lw_Rudder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		isStop = false;
		setKeepScreenOn(true);

		//摇控器大小计算
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		Width = dm.widthPixels;
		Height = dm.heightPixels;
		// Design size is 800×480, so a 1600×960 screen gives a scale of 2.0 on each axis.
		scale_width = (float)Width / 800;
		scale_height = (float)Height / 480;

		mHolder = getHolder();
		// Registers this view for surfaceCreated and surfaceDestroyed, which start and stop the
		// drawing threads.
		mHolder.addCallback(this);

		util = new Util();

		//看这个摇控器的属性
		TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.PageIndex);
		lw_select_index = typedArray.getInteger(R.styleable.PageIndex_index, 0);
		typedArray.recycle();

		// Must run after the scale factors are set and before the image sizes are read. The index
		// must be 0, 1 or 2, because any other value leaves the bitmaps null.
		lw_bitmap_declear(lw_select_index);

		// The stick positions start at the image size and only get real centres once Set_Rudder
		// runs.
		bmrock_Lx  = bmrock_Lwidth = bmrock_L.getWidth();//背景图片宽度
		bmrock_Ly = bmrock_Lheight = bmrock_L.getHeight();

		bmrock_Rwidth = bmrock_R.getWidth();
		bmrock_Rheight = bmrock_R.getHeight();

		mPaint = new Paint();
		mPaint.setColor(Color.BLUE);
		mPaint.setAntiAlias(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Together with the transparent format, this lets the sticks show over the views below
		// this surface.
		setZOrderOnTop(true);
		mHolder.setFormat(PixelFormat.TRANSPARENT);

		// The renderer draws nothing itself; the sticks are painted through lockCanvas by the
		// drawing threads.
		renderer = new MyRenderer();
		setRenderer(renderer);
	}

	/**
	 * Must be called before touches arrive, since every bound and both travel lengths stay zero
	 * until then. The arguments are the screen-pixel centres of the left and right sticks.
	 */
	public void Set_Rudder(int ld_x,int ld_y,int rd_x,int rd_y){
		bmrock_ldx = bmrock_Lx = ld_x;//原中心位置x
		bmrock_ldy = bmrock_Ly = ld_y;//原心位置y

		bmrock_rdx = bmrock_Rx = rd_x;
		bmrock_rdy = bmrock_Ry = rd_y;
		switch (lw_select_index) {
			case 0:
				// Vertical travel is half the image minus a 26 px margin. The image is already
				// scaled to the screen, so only the margin is scaled here. A 200 px image on a
				// 480 px-high screen gives 74 px each way.
				bmrock_lmaxy = bmrock_ldy + (bmrock_Lheight/2-26*Height/480);
				bmrock_lminy = bmrock_ldy - (bmrock_Lheight/2-26*Height/480);

				bmrock_lminx = bmrock_ldx - 20*Width/800;
				bmrock_lmaxx = bmrock_ldx + 20*Width/800;

				bmrock_rminx = bmrock_rdx - (bmrock_Rwidth/2-30*Width/800);
				bmrock_rmaxx = bmrock_rdx + (bmrock_Rwidth/2-30*Width/800);

				bmrock_rminy = bmrock_rdy - 20*Width/800;
				bmrock_rmaxy = bmrock_rdy + 20*Width/800;

				Length_L = bmrock_Lheight/2-26*Height/480;
				Length_R = bmrock_Rwidth/2-30*Width/800;
				break;
			case 1:
			case 2:
				// In layouts 1 and 2 the left stick can only move upward from its centre; on a 480
				// px-high screen its travel is 214 px.
				bmrock_lmaxy = bmrock_ldy;
				bmrock_lminy = bmrock_ldy - 214*Height/480;

				bmrock_lminx = bmrock_ldx - 20*Width/800;
				bmrock_lmaxx = bmrock_ldx + 20*Width/800;

				// The right stick's radius is 90 design px less half its (already scaled) image.
				bmrock_rminx = bmrock_rdx - (90*Width/800-bmrock_Rwidth/2);
				// On an 800 px-wide screen with a 60 px right image, the stick can go 90−30 = 60
				// px either side of centre.
				bmrock_rmaxx = bmrock_rdx + (90*Width/800-bmrock_Rwidth/2);

				bmrock_rminy = bmrock_rdy - (90*Height/480-bmrock_Rheight/2);
				bmrock_rmaxy = bmrock_rdy + (90*Height/480-bmrock_Rheight/2);

				Length_L = (214)*Height/480;
				Length_R = 90*Width/800-bmrock_Rwidth/2;
				break;
			default:
				break;
		}

	}

	/**
	 * Holds the last decoded source image; only the scaled copies are drawn.
	 */
	private Bitmap bmp;
	private float scale_width ;
	private float scale_height ;

	/**
	 * Decodes the two stick images for the given layout and scales them by the screen factors into
	 * bmrock_L and bmrock_R.
	 */
	private void lw_bitmap_declear(int index)
	{
		Matrix matrix = new Matrix();
		switch (index)
		{
			case 0:
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.controllball);
				matrix.postScale(scale_width, scale_height);
				bmrock_L = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
						matrix, true);

				// Reuses the matrix unchanged, so the right image gets the same single scale as
				// the left one.
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.controllball_90);
				bmrock_R = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
						matrix, true);
				break;
			case 1:
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_down);
				matrix.postScale(scale_width, scale_height);
				bmrock_L = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
						matrix, true);

				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_down);
				// The matrix already holds the scale; setScale keeps it from being applied twice.
				matrix.setScale(scale_width, scale_height);
				bmrock_R = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
						matrix, true);
				break;
			case 2:
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_down);
				matrix.postScale(scale_width, scale_height);
				bmrock_L = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
						matrix, true);

				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_normal);
				// The matrix already holds the scale; setScale keeps it from being applied twice.
				matrix.setScale(scale_width, scale_height);
				bmrock_R = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
						matrix, true);
				break;
			default:
				break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		isStop = false;
		// Starts a thread only if none is running, so a surface created again gets fresh threads
		// after the old ones have ended.
		if (RLeft == null || !RLeft.isAlive())
		{
			RLeft = new Thread() {
				public void run() {
					Canvas canvas = null;

					while (!isStop)
					{
						try {
							// Locking only the left half lets the two threads redraw their halves
							// separately.
							canvas = mHolder.lockCanvas(
									new Rect(0, 0, Width / 2, Height));

							// Clearing to transparent removes the previous frame before the stick
							// image is drawn centred on its current position.
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							mPaint.setColor(Color.CYAN);
							canvas.drawBitmap(bmrock_L, bmrock_Lx - (bmrock_Lwidth
									/ 2), bmrock_Ly - (bmrock_Lheight / 2), mPaint);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						finally
						{
							if (canvas != null) {
								// The canvas is posted only if the lock succeeded; an exception in
								// drawing is printed and the loop goes on.
								mHolder.unlockCanvasAndPost(canvas);
							}
						}

						try {
							// A 5 ms pause between frames keeps the loop from spinning.
							Thread.sleep(5);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};

			RLeft.start();
		}


		if (RRight == null || !RRight.isAlive()) {
			RRight = new Thread() {
				public void run() {
					Canvas canvas = null;

					while (!isStop) {
						try
						{
							canvas = mHolder.lockCanvas(new Rect(Width / 2, 0,
									Width, Height));
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							mPaint.setColor(Color.CYAN);
							canvas.drawBitmap(bmrock_R, bmrock_Rx - (bmrock_Rwidth
									/ 2), bmrock_Ry - (bmrock_Rheight / 2), mPaint);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						finally {
							if (canvas != null) {
								mHolder.unlockCanvasAndPost(canvas);
							}
						}

						try {
							Thread.sleep(5);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			RRight.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Each loop ends after its current frame once this is seen.
		isStop = true;
		// The drawing threads must be done with the surface before it goes.
		try {
			RLeft.join();
			RRight.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	//坐标位置
	static int x = 0;
	/**
	 * Static, so these are shared by every instance of the view.
	 */
	static int y = 0;
	static Point point = new Point();
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// While type is 2, touches are ignored but still consumed.
		if(type!=2)
		{
			int count = event.getPointerCount();
			// The index of the finger that caused a POINTER_DOWN or POINTER_UP comes from the
			// action bits.
			int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >>>
					MotionEvent.ACTION_POINTER_ID_SHIFT;
			// A stick keeps its finger by id: when another finger lifts, the indices shift but the
			// ids stay.
			int pointerId = event.getPointerId(pointerIndex);
			switch(event.getAction())
			{
				case MotionEvent.ACTION_MOVE:
					// Every finger is checked. A finger inside a stick's zone claims that stick,
					// and from then on the finger with that id drives the stick even after it
					// leaves the zone.
					for(int i = 0;i < count;i++) {
						x = (int)event.getX(i);
						y = (int)event.getY(i);

						if(x <= bmrock_lmaxx && x >= bmrock_lminx) {//是否是左摇杆
							if(y <= bmrock_lmaxy && y >= bmrock_lminy) {
								preleft = 1;
								left_id = event.getPointerId(i);
							}
						}

						if(x > bmrock_rminx && x <= bmrock_rmaxx) {//是否是右摇杆
							if(y >= bmrock_rminy && y <= bmrock_rmaxy) {
								preright = 1;
								right_id = event.getPointerId(i);
							}
						}

						if(left_id == event.getPointerId(i)) {
							Deal_Left_Rudder(x, y);
						}
						if(right_id == event.getPointerId(i)) {
							Deal_Right_Rudder(x, y);
						}
					}

					break;
				// Only the new finger is tested; if it lands in neither zone, no stick is claimed.
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_2_DOWN:
					x = (int)event.getX(pointerIndex);
					y = (int)event.getY(pointerIndex);

					if(x <= bmrock_lmaxx && x >= bmrock_lminx) {//是否是左摇杆
						if(y <= bmrock_lmaxy && y >= bmrock_lminy) {
							preleft = 1;
							left_id = pointerId;
							Deal_Left_Rudder(x, y);//设置主界面按钮id和摇杆图片坐标
						}
					}

					if(x >= bmrock_rminx  && x <= bmrock_rmaxx) {//是否是右摇杆
						if(y >= bmrock_rminy && y <= bmrock_rmaxy) {
							preright = 1;
							right_id = pointerId;//设置控制按钮id和摇控状态
							Deal_Right_Rudder(x, y);//设置发送无人机的4项符号位供控制和摇杆图片坐标
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// The last finger has lifted, so both sticks recentre and every control value
					// goes back to its centre (byte3 0x88, upvalue 8, leftvalue 128).
					for(int i = 0; i < count; i++) {
						preleft = 0;
						preright = 0;

						bmrock_Lx = bmrock_ldx;	//还原原来摇杆位置
						bmrock_Ly = bmrock_ldy;
						bmrock_Rx = bmrock_rdx;
						bmrock_Ry = bmrock_rdy;

						byte3 = (byte) 0x88;//前进 上升

						lrdir	  = 1;//左右
						uddir	  = 1;//上下

						lr_num	  = 0;//重置
						ud_num	  = 0;

						left_id   = -1;
						right_id  = -1;

						upvalue = 8;//重置
						leftvalue = 128;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_2_UP:
					// Only the stick whose finger lifted is reset; the other stick keeps its
					// finger and its values.
					if(left_id == pointerId) {//抬起的是左摇杆，还原左摇杆
						bmrock_Ly = bmrock_ldy;
						bmrock_Lx = bmrock_ldx;
						left_id = -1;
						uddir = 8;
						ud_num = 0;
						// Masking with 0xf0 keeps the right stick's nibble and sets the left
						// nibble to direction bit 8 with zero magnitude.
						byte3 = (byte) ((byte3 & 0xf0)|uddir | ud_num);
					}
					if(right_id == pointerId) {//抬起的是右摇杆，还原右摇杆
						right_id = -1;
						bmrock_Rx = bmrock_rdx;
						bmrock_Ry = bmrock_rdy;
						lrdir = 128;
						lr_num = 0;
						upvalue = 8;
						leftvalue = 128;
						// Masking with 0xf keeps the left nibble and sets the right nibble to
						// direction bit 128 with zero magnitude.
						byte3 = (byte) ((byte3 & 0xf)|lrdir | (lr_num<<4));
					}
					break;
				default:
					break;
			}
		}
		return true;
	}

	/**
	 * Both are set by Set_Rudder and passed to Util as the full travel of each stick.
	 */
	private int Length_R=0;//右摇臂移动范围
	private int Length_L=0;//左摇臂移动范围
	/**
	 * Full-scale value for the left stick in layouts 1 and 2.
	 */
	private int MaxValue=255;
	/**
	 * Clamps the left stick vertically and sets its image position and control value; x is never
	 * used, so the left stick only moves up and down.
	 */
	private void Deal_Left_Rudder(int lx,int ly)//lr_num左右  ud_num上下
	{
		switch (lw_select_index)
		{
			case 0:
				// Past either bound, the image is clamped and the magnitude is forced to its
				// maximum of 7. Smaller y means up (bit 8), larger y means down (0).
				if(ly<bmrock_lminy)
				{//超出范围，按最小值处理(向上)
					bmrock_Ly=bmrock_lminy;
					uddir=8;
					ud_num=7;//摇动的范围
				}
				else if(ly>bmrock_lmaxy)
				{//向下
					bmrock_Ly=bmrock_lmaxy;
					uddir=0;
					ud_num=7;
				}
				else
				{//摇随摇杆范围
					bmrock_Ly=ly;//摇杆图片坐标
					if(ly<=bmrock_ldy)//向上
						uddir=8;
					else//向下
						uddir=0;

					ud_num=util.GetUpDown(bmrock_Ly,Length_L,bmrock_ldy,7);//move value and move length
				}
				// For example, full up gives uddir 8 and ud_num 7, so the low nibble becomes 0xF
				// and the high nibble is kept.
				byte3 = (byte) ((byte3 & 0xf0)|uddir | ud_num);
				break;
			case 1:
			case 2:
				if(ly<bmrock_lminy)
				{//超出范围，按最小处理
					bmrock_Ly=bmrock_lminy;
				}
				else if(ly>bmrock_lmaxy)
				{
					bmrock_Ly=bmrock_lmaxy;
				}
				else
				{
					bmrock_Ly=ly;
				}

				// Layouts 1 and 2 leave byte3 unchanged and report only ud_num.
				ud_num=util.GetUpDown(bmrock_Ly,Length_L,bmrock_ldy,MaxValue);//move length:value
				// The floor of 1 keeps ud_num from ever being 0.
				if(ud_num==0)ud_num=1;//最小位
				break;
			default:
				break;
		}
	}

	/**
	 * Moves the right stick and sets its control values. Layout 0 uses only x; layouts 1 and 2 use
	 * both axes inside a radius of Length_R.
	 */
	private void Deal_Right_Rudder(int rx,int ry)
	{
		int len;//摇杆移动范围
		switch (lw_select_index)
		{
			case 0:
				// Direction 0 is left and 128 is right. Past the bounds, the magnitude is forced
				// to 7.
				if(rx<=bmrock_rminx)
				{
					bmrock_Rx=bmrock_rminx;
					lrdir=0;
					lr_num=7;
				}
				else if(rx>=bmrock_rmaxx)
				{
					bmrock_Rx=bmrock_rmaxx;
					lrdir=128;
					lr_num=7;
				}
				else
				{
					bmrock_Rx=rx;
					if(bmrock_Rx<bmrock_rdx)
						lrdir=0;//左转 左移
					else
						lrdir=128;//右转

					lr_num=util.GetLR(bmrock_Rx,Length_R,bmrock_rdx,7);
				}

				// For example, full left gives lrdir 0 and lr_num 7, so the high nibble is 0x70;
				// with the left stick fully up, byte3 is 0x7F.
				byte3 = (byte) ((byte3 & 0xf)|lrdir | (lr_num<<4));
				break;
			case 1:
			case 2:
				len = Length_R;

				// When the finger is at or beyond the radius, Util supplies the new point. leftdir
				// and updir are not updated in that branch, so they keep their values from the
				// last sample inside the radius.
				if(util.Length(rx, ry, bmrock_rdx, bmrock_rdy)>=len)
				{//超出摇杆范围，按欧氏距离拉回到边界上
					point=util.UpdatePoint(rx,ry,bmrock_rdx,bmrock_rdy,len);
					bmrock_Rx=point.x;
					bmrock_Ry=point.y;
				}
				else
				{
					bmrock_Rx=rx;
					if(rx<=bmrock_rminx)
					{
						leftdir=0;//左移(负)
						bmrock_Rx=bmrock_rminx;
					}
					else if(rx>=bmrock_rmaxx)
					{
						bmrock_Rx=bmrock_rmaxx;
						leftdir=1;//右移(正)
					}
					else
					{
						bmrock_Rx=rx;
						if(bmrock_Rx<bmrock_rdx)
							leftdir=0;//左移
						else
							leftdir=1;//右移
					}
					bmrock_Ry=ry;
					if(ry<=bmrock_rminy)
					{
						bmrock_Ry=bmrock_rminy;
						updir=0;//上
					}
					else if(ry>=bmrock_rmaxy)
					{
						bmrock_Ry=bmrock_rmaxy;
						updir=1;//下
					}
					else
					{
						bmrock_Ry=ry;
						if(bmrock_Ry<bmrock_rdy)
							updir=0;//上
						else
							updir=1;//下
					}
				}

				// For example, with a magnitude of 3, up gives 11 and down gives 5; with a
				// horizontal magnitude of 40, left gives 88 and right gives 168.
				upvalue=util.GetUpDown(bmrock_Ry,Length_R,bmrock_rdy,7);//centered direction, move length, position
				leftvalue=util.GetLR(bmrock_Rx,Length_R,bmrock_rdx,127);
				if(leftdir==0)//0~128~255
					leftvalue=128-leftvalue;
				else
					leftvalue+=128;

				if(updir==0)
					upvalue+=8;
				else
					upvalue=8-upvalue;
				break;
			default:
				break;
		}

	}

	/**
	 * A type of 2 turns touch input off through onTouchEvent and sets Reset. The first call with
	 * any other type after that puts both sticks back at their centres.
	 */
	public void SetType(int type)
	{
		this.type = type;
		if(type == 2)
			Reset = true;
		else
		{
			if(Reset)
			{
				bmrock_Lx = bmrock_ldx;
				bmrock_Ly = bmrock_ldy;
				bmrock_Rx = bmrock_rdx;
				bmrock_Ry = bmrock_rdy;
				Reset = false;
			}
		}
	}


	/**
	 * Moves the sticks from outside values, where ±15 means full travel. For example, with
	 * Length_L at 74 and posY at 15, the left stick sits 74 px below its centre.
	 */
	public void SetPosition(int posX, int posY)
	{
		switch (lw_select_index)
		{
			case 0:
				// In layout 0 the result is clamped and passed through the Deal methods, so byte3
				// is updated as if by touch.
				bmrock_Ly = (Length_L * posY + bmrock_ldy * 15) / 15;
				if(bmrock_Ly <= bmrock_lminy)bmrock_Ly = bmrock_lminy;
				else if(bmrock_Ly >= bmrock_lmaxy)bmrock_Ly = bmrock_lmaxy;
				Deal_Left_Rudder(bmrock_ldx, bmrock_Ly);

				bmrock_Rx = (Length_R * posX + bmrock_rdx * 15) / 15;
				if(bmrock_Rx <= bmrock_rminx)bmrock_Rx = bmrock_rminx;
				else if(bmrock_Rx >= bmrock_rmaxx)bmrock_Rx = bmrock_rmaxx;
				// The y passed here is ignored, because layout 0 only reads x for the right stick.
				Deal_Right_Rudder(bmrock_Rx, bmrock_ldy);
				break;
			case 1:
			case 2:
				// Layouts 1 and 2 move only the images, with no clamping, and leave the control
				// values unchanged.
				bmrock_Ly = (Length_L * posY + bmrock_ldy * 15) / 15;
				bmrock_Lx = (Length_L * posX + bmrock_ldx * 15) / 15;

				bmrock_Ry = (Length_R * posY + bmrock_rdy * 15) / 15;
				bmrock_Rx = (Length_R * posX + bmrock_rdx * 15) / 15;
				break;
			default:
				break;
		}
	}


	/**
	 * GLSurfaceView needs a renderer set; this one only fits the viewport to the surface and draws
	 * nothing.
	 */
	public class MyRenderer implements Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Makes the GL viewport cover the whole surface after every size change.
			gl.glViewport(0, 0, width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
		}
	}

}
