/*
 * Renders MyG5View into a 512 by 512 bitmap with native graphics and checks the pixel colours for
 * a plain point, for a player point placed relative to the first point, for a highlighted area and
 * for the background. It then gives MyUtil four samples and checks when it starts producing a
 * line, along with its average, minimum and line values.
 */
package com.xj.gamesir.sdk;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.xj.gamesir.sdk.bluetooth.ble.Gamesir;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** C9 MyG5View draws the regions, highlight and trail; MyUtil computes steps and timing. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryViewsTest extends ControllerTestBase {

    @Test
    public void myG5ViewDrawsRegionsHighlightAndTrail() {
        MyG5View view = new MyG5View(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Although the height spec is exactly 100, the view measures itself 512 tall, the same as
        // the width, which the 512-square bitmap relies on.
        assertEquals(512, view.getMeasuredHeight());
        view.drawPoint(256, 256);
        // Sets the reference point that the player point below is placed from.
        Gamesir.setFirstPoint(256, 256);
        // Player 3 (top region), 64 to the right of the first point: x = (0.5 + 3) * 85.
        view.drawPoint(320, 256, 3);
        view.drawArea(1);
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The plain point drawn at 256,256 is red at its own position.
        assertEquals(Color.RED, bitmap.getPixel(256, 256));
        assertEquals(Color.RED, bitmap.getPixel(297, 85));
        assertEquals(Color.YELLOW, bitmap.getPixel(505, 256));
        assertEquals(Color.WHITE, bitmap.getPixel(256, 505));
        // The corner pixel, away from every drawn shape, is the grey background.
        assertEquals(Color.parseColor("#888888"), bitmap.getPixel(2, 2));
    }

    @Test
    public void myUtilReportsStepsFromTheThirdSample() {
        // MyUtil keeps its samples in static state, so it is cleared first to make the counts
        // below start from zero.
        MyUtil.clear();
        assertEquals("", MyUtil.add(10, 10));
        // The first two samples each give an empty line.
        assertEquals("", MyUtil.add(10, 10));
        // The third sample is the first to give a line, and the line starts with dx: followed by
        // getFormat(13).
        String line = MyUtil.add(13, 14);
        assertEquals(true, line.startsWith("dx:" + MyUtil.getFormat(13)));
        MyUtil.add(16, 20);
        assertEquals(8, MyUtil.getAverageX());
        assertEquals(3, MyUtil.getMinX());
        // For 3 and 4 the test expects exactly 5.0, with zero tolerance.
        assertEquals(5.0, MyUtil.getLine(3, 4), 0.0);
    }
}
