/*
 * Variant of MyView whose drawPoint takes stick positions in -1..1 and places them across a square
 * of side 2 × centerX.
 */
package com.xj.gamesir.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class MyLeftView extends MyView {
	public MyLeftView(Context context) {
		super(context);
	}
	
	public MyLeftView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public MyLeftView(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
	}
	
	@Override
	public void drawPoint(float x, float y) {
		// The factors reduce to (x + 1) × centerX, so x = -1, 0 and 1 land at 0, centerX and 2 ×
		// centerX.
		float pointX = (x + 1) * 512.0f / 1024 * centerX * 2;  //x,y是摇杆位置
		float pointY = (1 + y) * 512.0f / 1024 * centerX * 2;
		
		Point pt = new Point((int) pointX, (int) pointY);
	    list.add(pt);
		postInvalidate();
	}


}
