/*
 * Static accumulator for a stream of touch samples: add times each sample against the previous one
 * and, from the third call on, returns a formatted line of x and y steps, interval and position
 * while adding to running totals. The averages, minimum steps and getNum read those totals, clear
 * resets them, and getLine separately measures the distance between consecutive points.
 */
package com.xj.gamesir.sdk;

public class MyUtil {
	public static long first;
	public static long cache;
	public static long end;
	public static long interval; 
	
	private static int lastX = 0;
	private static int lastY = 0;
	
	private static int lastLineX;
	private static int lastLineY;
	
	private static int totalX = 0;
	private static int totalY = 0;
	private static int totalTime = 0;
	private static int count = 0;
	
	private static int minX = 0;
	private static int minY = 0;

	private static StringBuilder buffer = new StringBuilder();
	
	public static String add(int x, int y) {
		String s = "";
		// The first two calls after clear only record the time, so count - 2 is the number of
		// formatted samples; after five calls the averages divide by 3.
		if (count <= 1) {
			first = System.currentTimeMillis();
			count++;
		} else {
			interval = System.currentTimeMillis() - first;
			first = System.currentTimeMillis();
			count++;
			totalTime += interval;   //从集合中显示的第一个点开始统计
			s = "dx:" + getxValue(x) + " dy:" + getyValue(y) + " t:" + getFormat(interval)
					 + " x:" + getFormat(x) + " y:" + getFormat(y) + "\n";
		}
		return s;
	}
	
	public static int getAverageTime() {
		return (count - 2) == 0 ? 0 : totalTime/(count - 2);
	}
	
	public static int getAverageX() {
		return (count - 2) == 0 ? 0 : totalX/(count - 2);
	}
	
	public static int getAverageY() {
		return (count - 2) == 0 ? 0 : totalY/(count - 2);
	}

	public static int getNum() {
		return count - 2;
	}
	
	public static void clear() {
		count = 0;
		totalY =0;
		totalX = 0;
		totalTime = 0;
		minY = 0;
		minX = 0;
		lastY = 0;
		lastX = 0;
	}
	
	public static String getFormat(Object i) {
		// Pads to width 4, doubles every space and adds a tab: 7 becomes six spaces, then 7 and a
		// tab.
		return String.format("%4s", i).replace(" ", "  ") + "\t";	
	}
	
	// 显示的时候用， 计算x步进值的大小
	public static String getxValue(int x) {
		int dealtaX;
		// After clear lastX is 0, so the first step reported is |x| itself.
		dealtaX = Math.abs(x - lastX);
		totalX += dealtaX;
		
		// While minX is 0 any delta, even 0, replaces it; after that only a smaller nonzero delta
		// does.
		if (minX == 0 || (dealtaX > 0 && minX > dealtaX)) {
			minX = dealtaX;
		}
		
		lastX = x;
		return getFormat(dealtaX);
	}
	
	// 显示的时候用， 计算y步进值的大小
	public static String getyValue(int y) {
		int dealtaY;
		dealtaY = Math.abs(y- lastY);
		totalY += dealtaY;
		
		if (minY == 0 || (dealtaY > 0 && minY > dealtaY)) {
			minY = dealtaY;
		}
		
		lastY = y;
		return getFormat(dealtaY);
	}

	// 两次相邻触点之间的距离计算
	public static double getLine(int x, int y) {
		// Starts from (0, 0) and clear does not reset it: a first call with (3, 4) returns 5.
		double distanceSquare = (lastLineX - x) * (lastLineX - x) + (lastLineY -y) * (lastLineY - y);
		double distance = Math.sqrt(distanceSquare);
		
		lastLineX = x;
		lastLineY = y;
		return distance;
	}
	
	public static int getMinX() {
		return minX;
	}
	public static int getMinY() {
		return minY;
	}
	
	
}
