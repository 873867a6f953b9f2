/*
 * Static holder of the three floating windows and the link flags. The Bluetooth classes set the
 * flags and call the update methods, which do nothing while the matching window is closed. At most
 * one of each window exists: create methods return early when it is already shown, and remove
 * methods clear the reference so it can be created again. The icon and the panel swap places,
 * since tapping the icon removes it and opens the panel. Everything goes through WindowManager and
 * views, so callers must be on the main thread.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The floating windows of the controller layer: the small connect icon, the connection panel
 * (FloatWindowBigView) and the key-map editor (CustomKeyMapView), and the link flags they show.
 * In an activity the windows belong to it; from any other context they are overlays.
 */
public class MyWindowManager {
    /**
     * Link flags read by updateConnIcon; any one of them being true shows the icon as linked.
     */
    public static boolean isBLEConnnected = false;
    public static boolean isHIDConnnected = false;
    public static boolean isSPPConnnected = false;
    public static boolean isUSBConnnected = false;
    /**
     * Set when an HID host proxy is obtained; nothing here clears it.
     */
    public static boolean isHIDSupport = false;
    /**
     * Name of the last controller reported linked or unlinked, or found as an input device.
     */
    public static String conn_dev_name = "";

    private static TextView smallWindow;
    private static FloatWindowBigView bigWindow;
    private static CustomKeyMapView keyMapWindow;

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * An activity gets a plain application window tied to it. Any other context gets an overlay:
     * TYPE_APPLICATION_OVERLAY from Android 8.0, TYPE_PHONE before it. Overlays need the
     * draw-over-apps permission, or addView fails. FLAG_NOT_TOUCH_MODAL passes touches outside the
     * window to the windows behind it.
     */
    private static WindowManager.LayoutParams params(Context context, int width, int height) {
        int type;
        if (context instanceof Activity) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * The small icon: a round button labelled "手柄", green while a controller is linked and grey
     * otherwise. A tap opens the connection panel in its place.
     */
    public static void createSmallWindow(final Context context) {
        // A second call keeps the icon that is already shown.
        if (smallWindow != null) {
            return;
        }
        smallWindow = new TextView(context);
        smallWindow.setText("手柄");
        smallWindow.setTextColor(Color.WHITE);
        smallWindow.setGravity(Gravity.CENTER);
        smallWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is removed before the panel opens, so the two are never shown together.
                removeSmallWindow(context);
                createBigWindow(context);
            }
        });
        // The icon is coloured before it is added; updateConnIcon only needs smallWindow to be
        // set.
        updateConnIcon();
        // Converts 48 dp to pixels, rounded: at density 2.0, 48*2+0.5 = 96.5, which truncates to
        // 96 px.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density + 0.5f);
        WindowManager.LayoutParams params = params(context, size, size);
        // Puts the icon at the top-left corner instead of the centre that params sets.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable, so keys and the back button keep going to the app underneath.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        getWindowManager(context).addView(smallWindow, params);
    }

    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            getWindowManager(context).removeView(smallWindow);
            smallWindow = null;
        }
    }

    public static void createBigWindow(Context context) {
        if (bigWindow == null) {
            // Sized by the panel's own static viewWidth and viewHeight.
            bigWindow = new FloatWindowBigView(context);
            getWindowManager(context).addView(bigWindow,
                    params(context, FloatWindowBigView.viewWidth, FloatWindowBigView.viewHeight));
        }
    }

    public static void removeBigWindow(Context context) {
        if (bigWindow != null) {
            getWindowManager(context).removeView(bigWindow);
            bigWindow = null;
        }
    }

    public static void createKeyMapWindow(Context context) {
        if (keyMapWindow == null) {
            keyMapWindow = new CustomKeyMapView(context);
            WindowManager.LayoutParams params = params(context, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            keyMapWindow.setLayoutParams(params);
            getWindowManager(context).addView(keyMapWindow, params);
        }
    }

    public static void removeKeyMapWindow(Context context) {
        if (keyMapWindow != null) {
            getWindowManager(context).removeView(keyMapWindow);
            keyMapWindow = null;
            // Closing the editor brings the icon back when that is allowed; removeBigWindow does
            // not.
            showConnectIcon(context);
        }
    }

    /**
     * The small icon comes back, as the panel's hide button brings it, when displayConnectIcon is
     * set and neither the panel nor the key-map editor is open.
     */
    public static void showConnectIcon(Context context) {
        if (FloatWindowConfig.displayConnectIcon && bigWindow == null && keyMapWindow == null) {
            createSmallWindow(context);
        }
    }

    private static void setPanelText(int id, String text) {
        // Does nothing when the panel is closed or has no view with that id, so updates sent while
        // it is hidden are lost.
        if (bigWindow != null) {
            TextView textView = (TextView) bigWindow.findViewById(id);
            if (textView != null) {
                textView.setText(text);
            }
        }
    }

    /** The status line of the panel. */
    public static void updateConnLog(String log) {
        setPanelText(10003, log);
    }

    /** The label of the panel's GCM (BLE) cell. */
    public static void updateBleStatus(String status) {
        setPanelText(10004, status);
    }

    /** The label of the panel's HID cell. */
    public static void updateHidStatus(String status) {
        setPanelText(10001, status);
    }

    /** The label of the panel's SPP cell. */
    public static void updateSppStatus(String status) {
        setPanelText(10002, status);
    }

    public static void updateConnIcon() {
        if (smallWindow != null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // The flags are read at call time, so they must be set before this is called.
            boolean linked = isBLEConnnected || isHIDConnnected || isSPPConnnected || isUSBConnnected;
            circle.setColor(Color.parseColor(linked ? "#FF27AE60" : "#FF7F8C8D"));
            smallWindow.setBackground(circle);
        }
    }
}
