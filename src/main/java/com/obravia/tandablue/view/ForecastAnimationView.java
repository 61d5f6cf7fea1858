/*
 * Draws an animated red path in three phases: a circle traced clockwise from the three o'clock
 * point, then a quarter arc of a smaller circle curving from the circle's right side down to its
 * bottom, then a filled dot sliding right from the bottom of that arc. One progress value drives
 * all three phases. startAnimation advances it on a Handler every 20 ms and invalidates, and
 * onDraw turns it into arc sweeps and dot positions. On the arcs, progress counts degrees times
 * radius; on the last stretch it counts pixels. perimeter and maxProgress mark where the phases
 * end, and init sets both along with every size.
 */
package com.obravia.tandablue.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.smile.applibrary.screenadapter.ScreenAdapter;
import com.obravia.tandablue.R;

public class ForecastAnimationView extends View {
	private Paint paint;
	private int grayRadius;
	private int radius;
	private int smallRadius;
	private int height;
	private int width;
	private int padding;
	private int pointWidth;
	/**
	 * One rectangle reused for every arc and dot, so each drawing step rewrites all four edges
	 * before using it.
	 */
	private RectF rectF;

	private double progress;
	/**
	 * End value of progress: the circle (radius*360), then the quarter arc (smallRadius*90), then
	 * the pixel length of the dot's run, which ends with the dot's right edge at width - padding.
	 */
	private double maxProgress;

	/**
	 * Progress at which the circle is complete; because it is radius*360, progress/radius reads
	 * directly as swept degrees.
	 */
	private double perimeter;// 周长部分

	private Handler handler;
	private Runnable runnable;

	/**
	 * Centre of the moving dot, written by CalcArcEndPointXY just before it draws the dot.
	 */
	private float posX;
	private float posY;

	public ForecastAnimationView(Context context) {
		super(context);
		paint = new Paint();
		grayRadius = 0;
		radius = 0;
		smallRadius = 0;
		height = 0;
		width = 0;
		padding = 0;
		pointWidth = 0;
		rectF = new RectF();
		progress = 0;
		maxProgress = 0;
		perimeter = 0;
		handler = new Handler();
		init();
	}

	public ForecastAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		grayRadius = 0;
		radius = 0;
		smallRadius = 0;
		padding = 0;
		rectF = new RectF();
		progress = 0;
		maxProgress = 0;
		perimeter = 0;
		handler = new Handler();
		init();
	}

	public ForecastAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		grayRadius = 0;
		radius = 0;
		smallRadius = 0;
		padding = 0;
		rectF = new RectF();
		progress = 0;
		maxProgress = 0;
		perimeter = 0;
		handler = new Handler();
		init();
	}

	private void init() {
		paint.setAntiAlias(true);  //抗锯齿
        paint.setColor(this.getResources().getColor(R.color.common_red));
        paint.setStyle(Paint.Style.STROKE); //空心
        
        // width is reset to the scaled 220 on every call, including the one at the end of
        // onMeasure, and maxProgress below is computed from this value.
        width =  ScreenAdapter.getIntance().computeWidth(220);
        paint.setStrokeWidth(100);
        grayRadius =  ScreenAdapter.getIntance().computeWidth(69);
        radius =  ScreenAdapter.getIntance().computeWidth(78);
        smallRadius =  ScreenAdapter.getIntance().computeWidth(45);
        padding =  ScreenAdapter.getIntance().computeWidth(10);
        pointWidth =  ScreenAdapter.getIntance().computeWidth(8);

        perimeter = radius*360;
        maxProgress = radius*360+smallRadius*90+width-radius*2-smallRadius-padding*2-pointWidth;
	}

	public void startAnimation(){
		// Cancels any pending loop so a repeated call restarts from zero instead of running two
		// loops that each add a step per tick.
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
		progress = 0;
		runnable = new Runnable() {
			// 很暴力的方法是来实现绘画效果
			@Override
			public void run() {
				if (progress != maxProgress) {
					// The fixed steps may overshoot, so progress snaps to the end when it is
					// within one unit or past it; the last frame is drawn and nothing more is
					// posted.
					if (maxProgress-progress < 1){
						progress = maxProgress;
						ForecastAnimationView.this.invalidate();
						handler.removeCallbacks(this);
					}else {
						// Step sizes give each phase a fixed speed. radius*10 is 10 degrees of the
						// circle (36 ticks, 720 ms), smallRadius*10 is 10 degrees of the quarter
						// arc (9 ticks), and then the dot moves padding*2 pixels per tick. Both
						// arc lengths are whole multiples of their steps, so progress lands
						// exactly on perimeter and on perimeter+smallRadius*90.
						if (progress < perimeter){
							progress += radius*10;
						}else if(progress<(perimeter+smallRadius*90)){
							progress += smallRadius*10;
						}else{
							progress += padding*2;
						}
						ForecastAnimationView.this.invalidate();
						handler.postDelayed(this, 20);
					}
				}else{
					handler.removeCallbacks(this);
				}
			}
		};
		// The first tick comes after 500 ms; until then progress is 0, so onDraw draws a zero
		// sweep and no dot.
		handler.postDelayed(runnable, 500);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rectF.top = (float) (padding + radius - grayRadius);
		rectF.left = (float) (rectF.top);
		rectF.bottom = (float) (height - rectF.top);
		rectF.right = (float) (rectF.left + grayRadius*2);
		//画圆
		paint.setStrokeWidth(30);
		paint.setColor(this.getResources().getColor(R.color.common_red));
		// Circle bounds: a 2*radius square inset by padding, since height is radius*2 + padding*2.
		// Its centre is (padding+radius, padding+radius).
		rectF.top = padding;
		rectF.left = padding;
		rectF.bottom = (int) (height - padding);
		rectF.right = (int) (padding + radius*2);
		if(progress<=perimeter){
			//绘制部分
			canvas.drawArc(rectF,0, (int)progress/radius, false, paint);
			if(progress>0){
				CalcArcEndPointXY(rectF.left+radius, rectF.top+radius, (float)progress/radius, radius, canvas);
			}
		}else{
			//绘制全部
			canvas.drawArc(rectF,0, 360, false, paint);
		}

		//画90度弧线
		rectF.top = padding + radius - smallRadius;
		// Quarter-arc bounds: a circle of smallRadius whose leftmost point touches the big
		// circle's rightmost point, with centre (padding+2*radius+smallRadius, padding+radius).
		rectF.left = padding + radius*2;
		rectF.bottom = (int) (height - padding - radius+smallRadius);
		rectF.right = (int) (padding + radius*2+smallRadius*2);

		if(progress>perimeter&&progress<=(perimeter+smallRadius*90)){
			//绘制部分
			canvas.drawArc(rectF, 180, -(int)(progress-perimeter)/smallRadius, false, paint);
			CalcArcEndPointXY(rectF.left+smallRadius, rectF.top+smallRadius, 180-(int)(progress-perimeter)/smallRadius, smallRadius, canvas);
		}
		if(progress>(perimeter+smallRadius*90)){
			//绘制全部
			canvas.drawArc(rectF,90, 90, false, paint);
			// The dot slides right from the arc's bottom point, one pixel per progress unit past
			// the arc. At maxProgress its centre is width - padding - pointWidth.
			int cX = (padding + radius*2+smallRadius+(int)(progress-perimeter-smallRadius*90));
			int cY = padding + radius+smallRadius;
			rectF.top = cY-pointWidth;
			rectF.left = cX-pointWidth;
			rectF.bottom = cY+pointWidth;
			rectF.right = cX+pointWidth;
			// FILL is used for the dot only; STROKE is restored because the same paint draws the
			// arcs on the next frame.
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(rectF,0, 360, false, paint);
			paint.setStyle(Paint.Style.STROKE);
		}
	}
	
	/**
	 * Finds the point at cirAngle degrees (clockwise from the positive x axis in screen
	 * coordinates) on a circle with the given centre and radius, stores it in posX/posY and draws
	 * a filled dot there. Each branch works out to (cX + radius*cos, cY + radius*sin). Angles
	 * above 270 fall to the last branch, so 360 gives (cX + radius, cY).
	 */
	public void CalcArcEndPointXY(float cX,float cY,float cirAngle,int radius,Canvas canvas){     
	    //Calculate the attitude Angle  （需要将角度转换为弧度）  
	    float arcAngle = (float) (Math.PI * cirAngle / 180.0);
	    if (cirAngle < 90)  
	    {  
        	posX = cX  + (float)(Math.cos(arcAngle)) * radius;  
        	posY = cY  + (float)(Math.sin(arcAngle)) * radius;  
	    }  
	    else if(cirAngle == 90)  
	    {  
        	posX = cX;  
        	posY =  cY + radius;  
	    }  
	    else if (cirAngle > 90 && cirAngle < 180)  
	    {  
	        arcAngle = (float) (Math.PI * (180 - cirAngle) / 180.0);  
	        posX =cX  - (float)(Math.cos(arcAngle)) * radius;  
	        posY =cY  + (float)(Math.sin(arcAngle)) * radius;  
	    }  
	    else if (cirAngle == 180)  
	    {  
	        posX =cX - radius;  
	        posY =cY;  
	    }  
	    else if (cirAngle > 180 && cirAngle < 270)  
	    {  
	        arcAngle = (float) (Math.PI * (cirAngle - 180) / 180.0);  
	        posX = cX - (float)(Math.cos(arcAngle)) * radius;  
	        posY = cY - (float)(Math.sin(arcAngle)) * radius;  
	    }  
	    else if (cirAngle == 270)  
	    {  
	        posX = cX;  
	        posY =cY - radius;  
	    }  
	    else   
	    {  
	        arcAngle = (float) (Math.PI * (360 - cirAngle) / 180.0);  
	        posX = cX  + (float)(Math.cos(arcAngle)) * radius;  
	        posY =cY - (float)(Math.sin(arcAngle)) * radius;  
	    }
	    rectF.top = posY-pointWidth;
		rectF.left = posX-pointWidth;
		rectF.bottom = posY+pointWidth;
		rectF.right = posX+pointWidth;
		paint.setStyle(Paint.Style.FILL);
		canvas.drawArc(rectF,0, 360, false, paint);
		paint.setStyle(Paint.Style.STROKE);
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Takes the offered width for both exact and at-most specs; UNSPECIFIED gives 0.
		if (specModeWidth == MeasureSpec.AT_MOST || specModeWidth == MeasureSpec.EXACTLY) { // 具体的值和match
			width = specWidth;
		} else {
			width = 0;
		}
		// Height comes from the circle, not the spec: its diameter plus padding above and below.
		height = radius*2 + padding*2;
		this.setMeasuredDimension(width-padding,height);
		// init recomputes the sizes and maxProgress and replaces width, so the spec width above is
		// used only for setMeasuredDimension.
		init();
	}
}
