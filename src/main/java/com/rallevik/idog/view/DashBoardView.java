/*
 * Speedometer view that draws a dial, a rotating needle and a central panel. The panel shows
 * either three speed digits with a km/h unit or a speed-limit image, plus a direction image and a
 * line of green text. setProgress turns the speed into a needle angle and digit indices, picks the
 * limit and the text from the mode flag, then requests a redraw. onDraw reads only these fields
 * and rebuilds every scaled bitmap from the base bitmaps decoded in init. All sizes and positions
 * are derived from the screen width.
 */
package com.rallevik.idog.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rallevik.idog.activity.R;
import com.rallevik.idog.manager.ManagerTools;
import com.rallevik.idog.manager.SpeedValueMap;

/**
 * 类说明
 * 速度显示中的view.
 */
public class DashBoardView extends View{

	//指针的旋转角度
	private float speedShow = 59f;
    /**
     * 0 means no limit image, so the digits and unit are drawn. Any other value is used as a key
     * into SpeedValueMap's drawable ids.
     */
    private int SpeedLimt;
    private Bitmap needleBm ;
    private Bitmap showBmap;
    private Bitmap oilBm;
    private Bitmap fangxiang;
    private Bitmap km_h;
    private Bitmap speedB,speedS,speedG; //速度展示
    private Bitmap newspeedlimt,speedlimt;
    /**
     * Drawable ids for digits 0 to 9, indexed directly by each speed digit, so every digit must be
     * in 0..9.
     */
    private int[] number = new int[]{R.drawable.num_0,R.drawable.num_1,R.drawable.num_2,R.drawable.num_3,R.drawable.num_4,R.drawable.num_5,R.drawable.num_6,R.drawable.num_7,R.drawable.num_8,R.drawable.num_9};
    
    private Bitmap Nfangxiang, // 方向
			newkm_h,
    		newspeedB,newspeedS,newspeedG,newneedleBm,newshowbmap,newoilBmap; // 指针
    /**
     * screenW is the display width. oilW is the drawn dial width, and both branches in init set it
     * equal to screenW.
     */
    private int screenW,oilW;
    private Matrix matrix ;

	ManagerTools Magtools;
    /**
     * Filled by speedValue and read in onDraw; all start at 0, so a new view shows 000.
     */
    private int speedHundreds;//speed 百位
	private int speedTens; //speed 十位
	private int speedUnits; //speed 个位
	SpeedValueMap speedValue;
	
	private String text = "";
    public DashBoardView(Context context) {
        super(context);
        
        init(context);
    }

    public DashBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DashBoardView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

    private void init(Context context){
    	speedValue = new SpeedValueMap();
    	Magtools = new ManagerTools();
    	
    	    // The context must be an Activity, because the cast is the only route to the window
    	    // manager here; any other context throws ClassCastException.
    	    screenW = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
    	    
    	    //是否是WVGA，WVGA 要进行大小更改
    	    if(screenW != 480) {
    	    	oilW = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
    	    }else{
    	    	oilW = 480;
    	    }
 
    	    System.out.println("宽:" + oilW + "高: + screenH");
    	    
            // The base bitmaps decoded below are only read; onDraw scales copies of them on each
            // pass.
            matrix = new Matrix();
            //指针
            needleBm = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.point);
            //速度显示
            showBmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.show);
            //速度表
            oilBm = BitmapFactory.decodeResource(this.getResources(),
                   R.drawable.dashboard1);
          //方向显示
          fangxiang = BitmapFactory.decodeResource(this.getResources(),
                  R.drawable.fangxiang);
          //km_h单位
          km_h = BitmapFactory.decodeResource(this.getResources(),
                 R.drawable.km_h);
        
    }


    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Digit bitmaps are decoded from the current indices on each draw, so a new speed needs
        // only new indices and a redraw.
        super.onDraw(canvas);
		//速度显示
        speedB = BitmapFactory.decodeResource(
				this.getResources(), number[speedHundreds]);
		speedS = BitmapFactory.decodeResource(
				this.getResources(), number[speedTens]);
		speedG = BitmapFactory.decodeResource(
				this.getResources(), number[speedUnits]);

        //速度表尺寸
        int presentW = oilW;
        // Keeps the dial image's aspect ratio: a 720-wide screen and a 600×400 image give 720×480.
        int presentH = presentW * oilBm.getHeight() / oilBm.getWidth();
        //速度表
        newoilBmap = Bitmap.createScaledBitmap(oilBm, presentW, presentH, false);
        //速度显示
        newshowbmap = Bitmap.createScaledBitmap(showBmap, presentW/2, presentW/2, false);
        //指针
        int  NL = (newoilBmap.getWidth()/5)*2;//NL:并不等于表盘指针的长度
         // The needle keeps its own width and is stretched to two fifths of the dial width,
         // dividing first: 720/5*2 = 288.
         newneedleBm = Bitmap.createScaledBitmap(needleBm, needleBm.getWidth(), NL, false);
         
         //速度表中数据
         canvas.save();
         // Because oilW equals screenW, the dial starts at x = 0 and spans the full width.
         canvas.drawBitmap(newoilBmap, screenW/2-oilW/2, 0, null);
         canvas.restore();
         
         //转动指针的
         matrix.reset();
         float P_x = screenW/2-needleBm.getWidth()/2;
         float P_y = (newoilBmap.getHeight()/2)+newshowbmap.getHeight()/5 -5;
       
         matrix.preTranslate(P_x , P_y);  //位移
         // Applied after preTranslate, the rotation acts first in the needle's own space about its
         // top centre, then the result moves to (P_x, P_y). The needle therefore swings around its
         // top edge by speedShow degrees.
         matrix.preRotate(speedShow, newneedleBm.getWidth()/2, 0);
         canvas.save();
         canvas.drawBitmap(newneedleBm, matrix,null);
         canvas.restore();
         
         //中间白色部分
         canvas.drawBitmap(newshowbmap,screenW/2-newshowbmap.getWidth()/2,newoilBmap.getHeight()/2-newshowbmap.getWidth()/3, null);
         
         //添加单位的大小
         int kmw = newshowbmap.getWidth()/3;
         int kmh = km_h.getHeight();
         newkm_h = Bitmap.createScaledBitmap(km_h, kmw, kmh, false);
         
         //添加速度的大小
        //速度展示位
        int speedw = newshowbmap.getWidth()/3-30;
        // A 360-wide panel gives digit width 120 - 30 = 90 and height 900/7 = 128.
        int speedh = speedw*10/7;  //原始比例为70*100
        newspeedB = Bitmap.createScaledBitmap(speedB,speedw, speedh,false);
        newspeedS = Bitmap.createScaledBitmap(speedS,speedw, speedh,false);
        newspeedG = Bitmap.createScaledBitmap(speedG,speedw, speedh,false);
        
        //添加一个距离文字
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        // Opaque green; stroke style with width 0 draws the text as hairline outlines.
        mPaint.setColor(0xFF00FF00);
        mPaint.setStrokeWidth(0f);
        float directionY,textY,digitsY;
        // Screens not 480 wide get larger text and larger vertical offsets for the direction
        // image, the text and the digits.
        if(screenW != 480){
        	mPaint.setTextSize(50); 
        	directionY = newoilBmap.getHeight()/2+newshowbmap.getWidth()/2 +60;
             textY= newoilBmap.getHeight()/2+newshowbmap.getWidth()/2+115;
             digitsY = newoilBmap.getHeight()/2-20;
        }else{
        	mPaint.setTextSize(30);  
        	directionY = newoilBmap.getHeight()/2+newshowbmap.getWidth()/2 +35;
             textY= newoilBmap.getHeight()/2+newshowbmap.getWidth()/2+75;
             digitsY = newoilBmap.getHeight()/2;
        }
        
        //添加方向的大小适应屏幕大小设置
    	int fangx = newoilBmap.getWidth()/3+10;
        int fangxiangH = fangxiang.getHeight();
        // A height of 90 becomes 60.
        fangxiangH = fangxiangH*2/3;
        Nfangxiang = Bitmap.createScaledBitmap(fangxiang, fangx, fangxiangH, false);
        //添加方向图片
        canvas.drawBitmap(Nfangxiang, screenW/2-Nfangxiang.getWidth()/2,directionY, null);
        
        // text stays empty until setProgress sets it.
        float textWidth = mPaint.measureText(text); 
        // Centred by subtracting half the measured width; textY is the text baseline.
        canvas.drawText(text,screenW/2-textWidth/2,textY, mPaint);
       
               //判断是否是限速
        //正常行驶中，显示速度
           if(SpeedLimt!=0){
        	   //添加限速
               speedlimt = BitmapFactory.decodeResource(this.getResources(), 
            		   speedValue.speedValue().get(SpeedLimt));
               // A square 150 pixels narrower than the panel; when drawn, it takes the place of
               // the digits and the km/h unit.
               final int tmpWH = newshowbmap.getWidth()-150;
               newspeedlimt = Bitmap.createScaledBitmap(speedlimt, tmpWH, tmpWH, false);
               canvas.drawBitmap(newspeedlimt,screenW/2-newspeedlimt.getWidth()/2,newoilBmap.getHeight()/2-newspeedlimt.getWidth()/4, null);
           }else{
 
           //速度展示位置
           canvas.save();
           // The three equal-width digits sit side by side, centred: hundreds starts 1.5 widths
           // left of centre, tens 0.5 left, units 0.5 right.
           canvas.drawBitmap(newspeedB,screenW/2-newspeedB.getWidth()*3/2,digitsY, null);
           canvas.drawBitmap(newspeedS,screenW/2-newspeedS.getWidth()/2,digitsY, null);
           canvas.drawBitmap(newspeedG,screenW/2+newspeedG.getWidth()/2,digitsY, null);
           canvas.restore();
           
           //添加km_h单位
           canvas.drawBitmap(newkm_h,screenW/2-newkm_h.getWidth()/2,newoilBmap.getHeight()/2+newshowbmap.getHeight()/3,null);
           
          }
    }

 	public void setProgress(int bfrist, int speed, int speedSet,
 			int nangle, int limtSpeed, short wdis, boolean isplay) {

 		//车速的大小
 		if (this.speedShow!=59) {
 			// Resetting to 59 first makes the angle depend only on this call. Speed 0 gives 59,
 			// 100 gives 159, and 240 or more is fixed at 301.
 			this.speedShow= 59;
 		}

 		if (speed == 0) {
 			this.speedShow = 59;
 		} else if (speed >= 240) {
 			this.speedShow = 301;
 		} else {
 			this.speedShow = this.speedShow + speed;
 		}

         //1. 首先判断摄像头的显示，摄像头显示为蓝色的背景,显示距离
 		if (bfrist == 1) {
 			//显示摄像头及距离
 			this.SpeedLimt = limtSpeed;
 			// Mode 1 always uses the given limit and shows the distance in metres.
 			this.text  = wdis+"米";
 		} else if(bfrist==2||bfrist==3) {//正常行驶显示方向，没有速度限制
 			this.SpeedLimt = 0;
 			this.text = Magtools.Direction(nangle);
         }else { 
 			//正常行驶显示方向，有时有速度限制
               if (isplay) { 
 					this.SpeedLimt = limtSpeed;
                     // With isplay set, the direction replaces the distance only while speed
                     // exceeds a non-zero speedSet; when speedSet is 0, the distance is always
                     // shown.
                     if ((speed > speedSet) && (speedSet != 0)) {
                         this.text = Magtools.Direction(nangle);
                     } else {
                         this.text = wdis+"米";
                     }
                 }else { 
 					this.SpeedLimt = 0;
     				this.text = Magtools.Direction(nangle);
         		}
         }
        // Digits are set last, then postInvalidate schedules onDraw, which reads the limit, text,
        // angle and digits together.
        speedValue(speed);
 		postInvalidate();
 	}
 	
	// 百位、十位、个位
	public void speedValue(int bspeed) {
		String speedstr = String.valueOf(bspeed);
		if (speedstr.length() == 3) {
			// Subtracting '0' gives each digit's value: 125 gives 1, 2, 5, and 45 gives 0, 4, 5.
			speedHundreds = speedstr.charAt(0) - '0';
			speedTens = speedstr.charAt(1) - '0';
			speedUnits = speedstr.charAt(2) - '0';
		} else if (speedstr.length() == 2) {
			speedHundreds = 0;
			speedTens = speedstr.charAt(0) - '0';
			speedUnits = speedstr.charAt(1) - '0';
		} else if (speedstr.length() == 1) {
			speedHundreds = 0;// 初始为0
			speedTens = 0;
			// A single character is the speed itself. Strings of any other length leave the digits
			// from the previous call in place.
			speedUnits = bspeed;
		}
	}
}
