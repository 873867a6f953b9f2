/*
 * Draws a square test pad for four-region input: a grey background, four overlapping discs, and
 * white squares at the bottom, right, left and top edges that stand for areas 0, 1, 2 and 3.
 * Callers feed samples through drawPoint, which scales them into view pixels and appends them to
 * the point list, and drawArea, which marks one region to fill in yellow; both post a redraw.
 * onSizeChanged derives the centre, disc radius and edge-square size, and onDraw rebuilds the
 * region rects from them after each size change, then paints the stored points, optionally joined
 * by lines.
 */
package com.xj.gamesir.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.xj.gamesir.sdk.bluetooth.ble.Gamesir;

import java.util.ArrayList;

public class MyG5View extends View {
	
	private Paint paint;
	private Context context;
	
	private int centerX; //中心x坐标
	private int centerY; //中心y坐标 
	private int radius;  //大圆半径
	private int size;  //正方形尺寸
	private float edgeSize;
	
	private RectF bottomRect;
	private RectF rightRect;
	private RectF leftRect;
	private RectF topRect;
	
	private ArrayList<Point> points = new ArrayList<Point>();                    //轨迹点集合
	
	private int pointRadius = 10; 
	private int lineWidth = 5;
	
	public boolean isLine = false;
	public boolean isPoint = true;
	
	private String backgroundColor = "#888888";    // 整个view的背景颜色
	private String gridColor = "#6E6E6E";          // 大圆盘的颜色
	
	/**
	 * Area to highlight, 0 to 3; -1 means none.
	 */
	private int highlightedArea = -1;
	
	public MyG5View(Context context) {
		super(context);
		this.context =context;
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	public MyG5View(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context =context;
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	public MyG5View(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
		this.context =context;
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		switch (widthSpecMode) {
			case MeasureSpec.EXACTLY:
				width = widthSpecSize;
				break;
			case MeasureSpec.UNSPECIFIED:
				break;
			case MeasureSpec.AT_MOST:
				width = getPaddingLeft() + getPaddingRight() ;
				break;
		}
		height = width;
		setMeasuredDimension(width,height);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
		// At w = 600 the centre is 300 and the radius 150, so each disc, centred on a quarter
		// point, just meets its view edge.
		radius = w / 4;   // w是内容视图的宽度
		this.size = w;
		// The region rects are rebuilt from the new size at the next draw.
		bottomRect = rightRect = leftRect = topRect = null;
		
		// w/2 is integer division before scaling by 0.707: w = 600 gives 300 × 0.707 = 212.1 px
		// for each edge square.
		edgeSize = (float) (w/2 * 0.707);
		Log.i("g5view", edgeSize + "--" + edgeSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor(backgroundColor));
		
		// 整个view的背景
		Rect rect = new Rect();
		rect.left = 0;
		rect.right = size;
		rect.top = 0;
		rect.bottom = size;
		canvas.drawRect(rect, paint);
		
		// 大圆盘的颜色
		paint.setColor(Color.parseColor(gridColor));
		paint.setAlpha(200);
		canvas.drawCircle(centerX/2, centerY, radius, paint); // 左边区域大圆
		canvas.drawCircle(centerX/2 + centerX, centerY, radius, paint); //右边区域大圆
		canvas.drawCircle(centerX, centerY/2, radius, paint);
		canvas.drawCircle(centerX, centerY/2 + centerY, radius, paint);
		
		paint.setColor(Color.WHITE);
		
		paint.setAlpha(255);

		// The rects are built at the first draw after each size change.
		if (bottomRect == null) {
			// The left and right rects centre vertically on centerX, which equals centerY only
			// because onMeasure keeps the view square.
			bottomRect = new RectF(centerX - edgeSize/2, size - edgeSize, centerX + edgeSize/2, size);
		}
		
		if (rightRect == null) {
			rightRect = new RectF(size-edgeSize, centerX - edgeSize/2, size, centerX + edgeSize/2);
		}
		
		if (leftRect == null) {
			leftRect = new RectF(0, centerX - edgeSize/2, edgeSize, centerX + edgeSize/2);
		}
		
		if (topRect == null) {
			topRect = new RectF(centerX - edgeSize/2, 0, centerX + edgeSize/2, edgeSize);
		}
	
		canvas.drawRect(bottomRect, paint);
		canvas.drawRect(rightRect, paint);
		canvas.drawRect(leftRect, paint);
		canvas.drawRect(topRect, paint);
		
		// 重点照顾被触点移动到的区域
		if (highlightedArea != -1) {
			// getRectF returns null for an area outside 0 to 3, so such a value paints no
			// highlight.
			RectF tempRectF = getRectF(highlightedArea);
			if (tempRectF != null) {
				paint.setColor(Color.YELLOW);
				canvas.drawRect(tempRectF, paint);
			}
		}

		if(isPoint){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.RED);
			for(int i = 0; i < points.size(); i++){
				Point tempPoint = points.get(i);
				canvas.drawCircle(tempPoint.pointX, tempPoint.pointY, 3, paint);
				// Lines join each point to the one before it and draw only when isPoint is also
				// on; the 0.2 stroke width stays set until the next draw resets it to 1.
				if(isLine){
					if(i >= 1){
						Point prePoint = points.get(i - 1);
						paint.setStrokeWidth(0.2f);
						canvas.drawLine(prePoint.pointX, prePoint.pointY, tempPoint.pointX, tempPoint.pointY, paint);
					}
				}
			}
		}
	}
	
	public void setIsLine(boolean isLine){
		this.isLine = isLine;
	}
	public void setIsPoint(boolean isPoint){
		this.isPoint = isPoint;
	}


	// 画点
	public void drawPoint(int x, int y) {
		// Input is scaled from a 0 to 512 range to the view size: at size 600, x = 256 maps to
		// 300, and fractions are cut when stored as int.
		float pointX = x * 1.0f * size / 512;
		float pointY = y * 1.0f * size / 512;
		
		Point pt = new Point((int) pointX, (int) pointY);
	    points.add(pt);
		postInvalidate();
	}
	
	public void drawPoint(int x, int y, int area) {
		float[] cordinates = Gamesir.translatePoint(x, y, area);
		float xx;
		float yy;
		Point pt;
		
		xx = cordinates[0];
		yy = cordinates[1];
		
		float pointX;
		float pointY;
		// size/6 is integer division. With xx=0, area 0 lands at 3/6 across and 5/6 down, in the
		// bottom region that matches area 0.
		if (area == 0) { //下方区域
			pointX = (xx+3)*(size/6);
			pointY = (yy+5)*(size/6);
			pt = new Point((int)pointX, (int)pointY);
		    points.add(pt);
			postInvalidate();
		} else if (area == 1) { //右方区域
			// At size 600, size/6 is 100, so xx = 0 plots area 1 at (500, 300), area 2 at (100,
			// 300) and area 3 at (300, 100); any other area adds no point.
			pointX = (xx+5) * (size/6);
			pointY = (yy+3) * (size/6);
			pt = new Point((int)pointX, (int)pointY);
		    points.add(pt);
			postInvalidate();
		} else if (area == 2) {//左方区域
			pointX = (xx+1) * (size/6);
			pointY = (yy+3) * (size/6);
			pt = new Point((int)pointX, (int)pointY);
		    points.add(pt);
			postInvalidate();
		} else if (area == 3) { //上方区域
			pointX = (xx+3) * (size/6);
			pointY = (yy+1) * (size/6);
			pt = new Point((int)pointX, (int)pointY);
		    points.add(pt);
			postInvalidate();
		}
		
	}
	
	
    /**
     * Maps a reading centred on 128 to -1..1, snapping near the ends and near zero: 255 gives
     * 0.992, snapped to 1, and 130 gives 0.016, snapped to 0.
     */
    private float normalizeAxis(int value) {
        int abspos = value-128;
        float normalized = 1.0f * abspos / 128;
        if (normalized < -0.98) {
            normalized = -1.0f;
        }
        if (normalized > 0.98) {
        	normalized = 1.f;
        }
        if (normalized > -0.02 && normalized < 0.02) {
        	normalized = 0;
        }
        return normalized;
	}
 
	/**
	 * Pass -1 to remove the highlight; the yellow fill is painted over the white edge square.
	 */
	public void drawArea(int area) {
		highlightedArea = area;
		postInvalidate();
	}
	
	public RectF getRectF(int area) {
 		if (area == 0) {
 			return bottomRect;
 		} else if (area == 1) {
 			return rightRect;
 		} else if (area == 2){
 			return leftRect;
 		} else if (area == 3){
 			return topRect;
 		} else {
 			return null;
 		}
 	}

	// 清除
	public void clear() {
		// Only the points are removed; the highlighted area stays.
		points.clear();
		postInvalidate();
	}
	
	/**
	 * Position in view pixels, already truncated to int.
	 */
	class Point{
		int pointX, pointY;
		
		public Point(int x, int y) {
			this.pointX = x;
			this.pointY = y;
		}
	}
}
