/*
 * Builds the expanded floating panel for choosing how a gamepad connects: a row of four tiles
 * (GCM, HID, SPP, hide) above a divider and a bottom bar holding a key-map button, a
 * Bluetooth-settings button and a status line. The constructor reads six PNG assets, builds every
 * child view in code, wires the click handlers to BluetoothInstance and MyWindowManager, then asks
 * HidConncetUtil for connected HID devices and refreshes the labels through
 * updateConnectionLabels. Connection state lives in static flags on MyWindowManager, which both
 * the handlers and the label refresh read. The whole build sits in one try block, after which the
 * streams are closed one by one and Bluetooth is initialised.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.InputDeviceUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class FloatWindowBigView extends LinearLayout {

	/**
	 * Static, so each new panel overwrites the size from the previous one; both are read from the
	 * layout params set in the constructor, in pixels.
	 */
	public static int viewWidth;
	public static int viewHeight;
	public static Context mContext;

	private AssetManager assetManager;

	/**
	 * Converts dp to pixels, adding 0.5 so the int cast rounds positive values to the nearest
	 * pixel: at density 2.0, 360 dp gives 720.5 and becomes 720. For the -5 dp badge margins the
	 * cast truncates toward zero, so density 2.0 gives -9.5 and becomes -9.
	 */
	public int dip2px(Context context, float f) {
		return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);
	}


	public FloatWindowBigView(final Context context) {
		super(context);
		// Static, so the last constructed panel's context replaces any earlier one.
		mContext = context;
		//InputStream类的作用：用来读取数据源
		InputStream in_hid =null;
		InputStream in_spp =null;
		InputStream in_help =null;
		InputStream in_hide =null;
		InputStream in_setting =null;
		InputStream in_keymap =null;

		assetManager = context.getAssets();
		//设置方向control 的方向，0 是水平方向，1垂直方向
		//linearLayout 有两个方向的，水平方向：HORIZONTAL(0), 垂直方向：VERTICAL(1)
		this.setOrientation(LinearLayout.VERTICAL);

		//--------------主容器--------------------
		LayoutParams layoutParams = new LayoutParams(
				dip2px(context, 360),
				dip2px(context, 150));
		// Set before the assets are opened, so the sizes below are read even when one is missing.
		this.setLayoutParams(layoutParams);
		//---------------设置控件边框-------------------
		try {
            // If any asset is missing, open throws and control jumps straight to the catch: the
            // streams after it stay null, no background or children are added, and only the layout
            // params set above remain.
            in_hid = assetManager.open("gamesir_conn_hid.png");
            in_spp = assetManager.open("gamesir_conn_spp.png");
            in_help = assetManager.open("gamesir_conn_help.png");
            in_hide = assetManager.open("gamesir_conn_hide.png");
            in_setting = assetManager.open("gamesir_bluetoothsetting.png");
            in_keymap = assetManager.open("gamesir_CustonKey.png");

			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			// Color.parseColor reads eight hex digits as ARGB, so the leading C0 makes the panel
			// background partly see-through.
			gradientDrawable.setColor(Color.parseColor("#C0211b1a"));
			gradientDrawable.setCornerRadius(20);
			gradientDrawable.setStroke(dip2px(context, 1), Color.parseColor("#FFEBEBEB"));
			this.setBackground(gradientDrawable);

			// 创建连接模式按钮的容器（各按钮在同一水平方向）
			LinearLayout buttonLayout = new LinearLayout(context);
			// This row's 100 dp, the 1 dp divider and the 50 dp bottom bar add up to 151 dp,
			// against the 150 dp height set on the container.
			LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 100));
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setGravity(Gravity.CENTER);

			//-----------按钮按下状态背景-------------
			GradientDrawable gradientDrawablePressLeft =new GradientDrawable();
			gradientDrawablePressLeft.setShape(GradientDrawable.RECTANGLE);
			// setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and
			// bottom-left, so only the top-left corner is rounded (20 px, matching the panel's own
			// radius); the right variant below rounds only the top-right.
			gradientDrawablePressLeft.setCornerRadii(new float[] {20, 20, 0, 0, 0, 0, 0, 0});
			gradientDrawablePressLeft.setColor(Color.parseColor("#FFFD8900"));
			GradientDrawable gradientDrawablePressMiddle =new GradientDrawable();
			gradientDrawablePressMiddle.setShape(GradientDrawable.RECTANGLE);
			gradientDrawablePressMiddle.setColor(Color.parseColor("#FFFD8900"));
            GradientDrawable gradientDrawablePressRight =new GradientDrawable();
            gradientDrawablePressRight.setShape(GradientDrawable.RECTANGLE);
            gradientDrawablePressRight.setCornerRadii(new float[] {0, 0, 20, 20, 0, 0, 0, 0});
            gradientDrawablePressRight.setColor(Color.parseColor("#FFFD8900"));


			// Each tile gets its own list with pressed, focused and selected states but no default
			// entry, so the highlight shows only in those states and the tile is otherwise
			// transparent over the panel background.
			StateListDrawable gradientDrawablePress_gcm = new StateListDrawable();
			gradientDrawablePress_gcm.addState(new int[] {android.R.attr.state_pressed}, gradientDrawablePressLeft);
			gradientDrawablePress_gcm.addState(new int[] {android.R.attr.state_focused}, gradientDrawablePressLeft);
			gradientDrawablePress_gcm.addState(new int[] {android.R.attr.state_selected}, gradientDrawablePressLeft);
			StateListDrawable gradientDrawablePress_hid = new StateListDrawable();
			gradientDrawablePress_hid.addState(new int[] {android.R.attr.state_pressed}, gradientDrawablePressMiddle);
			gradientDrawablePress_hid.addState(new int[] {android.R.attr.state_focused}, gradientDrawablePressMiddle);
			gradientDrawablePress_hid.addState(new int[] {android.R.attr.state_selected}, gradientDrawablePressMiddle);
			StateListDrawable gradientDrawablePress_spp = new StateListDrawable();
			gradientDrawablePress_spp.addState(new int[] {android.R.attr.state_pressed}, gradientDrawablePressMiddle);
			gradientDrawablePress_spp.addState(new int[] {android.R.attr.state_focused}, gradientDrawablePressMiddle);
			gradientDrawablePress_spp.addState(new int[] {android.R.attr.state_selected}, gradientDrawablePressMiddle);
			StateListDrawable gradientDrawablePress_hide = new StateListDrawable();
			gradientDrawablePress_hide.addState(new int[] {android.R.attr.state_pressed}, gradientDrawablePressRight);
			gradientDrawablePress_hide.addState(new int[] {android.R.attr.state_focused}, gradientDrawablePressRight);
			gradientDrawablePress_hide.addState(new int[] {android.R.attr.state_selected}, gradientDrawablePressRight);

			//-------------HID开始---------------------
			//容器
			LinearLayout hidLayout = new LinearLayout(context);
			// Zero width with weight 1 splits the row evenly among the four tiles once the three 1
			// dp dividers are taken out: 360 dp minus 3 dp gives about 89 dp per tile.
			LayoutParams hidLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			hidLayoutParams.weight = 1f;
			hidLayout.setGravity(Gravity.CENTER);
			hidLayout.setClickable(true);
			hidLayout.setOrientation(LinearLayout.VERTICAL);
			hidLayout.setBackground(gradientDrawablePress_hid);
			//标题
			final TextView hidText = new TextView(context);
			LayoutParams hidTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			hidText.setTextColor(Color.WHITE);
			hidText.setId(10001);
			hidText.setText("连接");
			hidText.setGravity(Gravity.CENTER);
			//图片部分
			ImageView hidIcon = new ImageView(context);
			LayoutParams hidIconParams = new LayoutParams(dip2px(context, 60), dip2px(context, 40));
			hidIcon.setBackground(inputStream2Drawable(in_hid));
			//推荐标识
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
			} else if(FloatWindowConfig.getRecommendHID()&& MyWindowManager.isHIDSupport) {
				hidLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				GradientDrawable hidBadgeBackground =new GradientDrawable();
				hidBadgeBackground.setShape(GradientDrawable.RECTANGLE);
				hidBadgeBackground.setColor(Color.parseColor("#C0FF0000"));
				hidBadgeBackground.setCornerRadius(20);
				TextView hidBadge = new TextView(context);
				LayoutParams hidBadgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// In a vertical LinearLayout only the horizontal part of this gravity takes
				// effect, which puts the badge at the tile's right edge. The negative bottom
				// margin pulls the icon up under it, and CENTER_HORIZONTAL on the tile keeps the
				// stack at the top.
				hidBadgeParams.gravity = Gravity.RIGHT | Gravity.TOP;
				hidBadgeParams.rightMargin = dip2px(context, 8);
				hidBadgeParams.topMargin = dip2px(context, 8);
				hidBadgeParams.bottomMargin = dip2px(context, -5);
				hidBadge.setTextColor(Color.WHITE);
				hidBadge.setText("推荐");
				hidBadge.setTextSize(10);
				hidBadge.setPadding( 15,3,15,3);
				hidBadge.setBackground(hidBadgeBackground);
				hidLayout.addView(hidBadge, hidBadgeParams);
			} else {
				hidLayout.setGravity(Gravity.CENTER);
			}

			hidLayout.addView(hidIcon, hidIconParams);
			hidLayout.addView(hidText, hidTextParams);
			//-----------HID结束-----------------

            //---------SPP开始---------
            //容器
            LinearLayout sppLayout = new LinearLayout(context);
            LayoutParams sppLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            sppLayoutParams.weight = 1f;
            // Uses the inverse of the SPP badge condition below: centred when there is no badge,
            // top-aligned when there is one.
            if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)||MyWindowManager.isHIDSupport){
                sppLayout.setGravity(Gravity.CENTER);
            }else{
                sppLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            }
            sppLayout.setClickable(true);
            sppLayout.setOrientation(LinearLayout.VERTICAL);
            sppLayout.setBackground(gradientDrawablePress_spp);
            //标题
            final TextView sppText = new TextView(context);
            LayoutParams sppTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            sppText.setTextColor(Color.WHITE);
            sppText.setId(10002);
            sppText.setText("连接");
            sppText.setGravity(Gravity.CENTER);
            //图片部分
            ImageView sppIcon = new ImageView(context);
            LayoutParams sppIconParams = new LayoutParams(dip2px(context, 60), dip2px(context, 40));
            sppIcon.setBackground(inputStream2Drawable(in_spp));
            //推荐标识
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                    &&!MyWindowManager.isHIDSupport  ) {
                GradientDrawable sppBadgeBackground =new GradientDrawable();
                sppBadgeBackground.setShape(GradientDrawable.RECTANGLE);
                sppBadgeBackground.setColor(Color.parseColor("#C0FF0000"));
                sppBadgeBackground.setCornerRadius(20);
                TextView sppBadge = new TextView(context);
                LayoutParams sppBadgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                sppBadgeParams.gravity = Gravity.RIGHT | Gravity.TOP;
                sppBadgeParams.rightMargin = dip2px(context, 8);
                sppBadgeParams.topMargin = dip2px(context, 8);
                sppBadgeParams.bottomMargin = dip2px(context, -5);
                sppBadge.setTextColor(Color.WHITE);
                sppBadge.setText("推荐");
                sppBadge.setTextSize(10);
                sppBadge.setPadding( 15,3,15,3);
                sppBadge.setBackground(sppBadgeBackground);
                sppLayout.addView(sppBadge, sppBadgeParams);
            }
            sppLayout.addView(sppIcon, sppIconParams);
            sppLayout.addView(sppText, sppTextParams);
            //-----------SPP结束-----------------

            //------------GCM开始-------------------
            //容器
            LinearLayout gcmLayout = new LinearLayout(context);
            LayoutParams gcmLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            gcmLayoutParams.weight = 1f;
            gcmLayout.setGravity(Gravity.CENTER);
            gcmLayout.setClickable(true);
            gcmLayout.setOrientation(LinearLayout.VERTICAL);
            gcmLayout.setBackground(gradientDrawablePress_gcm);
            //标题
            final TextView gcmText = new TextView(context);
            LayoutParams gcmTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            gcmText.setTextColor(Color.WHITE);
            gcmText.setId(10004);
            gcmText.setText("连接");
            gcmText.setGravity(Gravity.CENTER);
            //图片部分
            ImageView gcmIcon = new ImageView(context);
            LayoutParams gcmIconParams = new LayoutParams(dip2px(context, 60), dip2px(context, 40));
            gcmIcon.setBackground(inputStream2Drawable(in_help));
            //推荐标识
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
                gcmLayout.setEnabled(false);
				gcmLayout.setGravity(Gravity.CENTER);
                gcmText.setText("不支持GCM");
            }else {
				GradientDrawable gcmBadgeBackground = new GradientDrawable();
				gcmBadgeBackground.setShape(GradientDrawable.RECTANGLE);
				gcmBadgeBackground.setColor(Color.parseColor("#C0FF0000"));
				gcmBadgeBackground.setCornerRadius(20);
				TextView gcmBadge = new TextView(context);
				LayoutParams gcmBadgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				gcmBadgeParams.gravity = Gravity.RIGHT | Gravity.TOP;
				gcmBadgeParams.rightMargin = dip2px(context, 8);
				gcmBadgeParams.topMargin = dip2px(context, 8);
				gcmBadgeParams.bottomMargin = dip2px(context, -5);
				gcmBadge.setTextColor(Color.WHITE);
				gcmBadge.setText("推荐");
				gcmBadge.setTextSize(10);
				gcmBadge.setPadding( 15,3,15,3);
				gcmBadge.setBackground(gcmBadgeBackground);
				gcmLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				gcmLayout.addView(gcmBadge, gcmBadgeParams);
			}
            gcmLayout.addView(gcmIcon, gcmIconParams);
            gcmLayout.addView(gcmText, gcmTextParams);
            //------------GCM结束-------------------

			//----------连接控件结束---------------------


            //--------------隐藏图标--------------------

            //容器
            LinearLayout hideLayout = new LinearLayout(context);
            LayoutParams hideLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            hideLayoutParams.weight = 1f;
            hideLayout.setGravity(Gravity.CENTER);
            hideLayout.setClickable(true);
            hideLayout.setOrientation(LinearLayout.VERTICAL);
            hideLayout.setBackground(gradientDrawablePress_hide);
            //标题
            final TextView hideText = new TextView(context);
            LayoutParams hideTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            hideText.setTextColor(Color.WHITE);
            hideText.setText("隐藏");
            hideText.setGravity(Gravity.CENTER);
            //图片部分
            ImageView hideIcon = new ImageView(context);
            LayoutParams hideIconParams = new LayoutParams(dip2px(context, 60), dip2px(context, 40));
            hideIcon.setBackground(inputStream2Drawable(in_hide));
            hideLayout.addView(hideIcon, hideIconParams);
            hideLayout.addView(hideText, hideTextParams);

            //-----------隐藏图标结束-------------


			//-----------底部按钮系列-------------------------
			RelativeLayout bottomBar = new RelativeLayout(context);
			LayoutParams bottomBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 50));
			//按键映射图标
			ImageButton keyMapButton = new ImageButton(context);
			// Both 16 dp icons align to the right edge; the 40 dp and 10 dp margins place the
			// key-map button left of the settings button, with a 14 dp gap between them.
			RelativeLayout.LayoutParams keyMapButtonParams =new RelativeLayout.LayoutParams(
					dip2px(context, 16),
					dip2px(context, 16));
			keyMapButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			keyMapButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			keyMapButtonParams.rightMargin = dip2px(context, 40);
			keyMapButton.setBackground(inputStream2Drawable(in_keymap));
			keyMapButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The panel is removed before the key-map window is created, so the two are
					// not shown together.
					MyWindowManager.removeBigWindow(context);
					MyWindowManager.createKeyMapWindow(context);
				}
			});
			bottomBar.addView(keyMapButton, keyMapButtonParams);

			//设置图标
			ImageButton settingButton = new ImageButton(context);
			RelativeLayout.LayoutParams settingButtonParams =new RelativeLayout.LayoutParams(
					dip2px(context, 16),
					dip2px(context, 16));
			settingButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			settingButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			settingButtonParams.rightMargin = dip2px(context, 10);
			settingButton.setBackground(inputStream2Drawable(in_setting));
			settingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyWindowManager.removeBigWindow(context);
					Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
					// The context passed in need not be an Activity, and starting an activity from
					// a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				}
			});
			bottomBar.addView(settingButton, settingButtonParams);


			//状态文字
			final TextView statusText = new TextView(context);
			statusText.setId(10003);
			statusText.setText("请在上方选择手柄连接模式");
			statusText.setTextColor(Color.WHITE);
			statusText.setGravity(Gravity.CENTER);
			// The status text fills the whole bar and is added after the two buttons, so it is
			// drawn over them; its centred gravity keeps the text in the middle.
			RelativeLayout.LayoutParams statusTextParams =new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			statusTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			bottomBar.addView(statusText, statusTextParams);

			//竖线
			final View verticalLine1 = new View(context);
			// One params object is shared by all three vertical dividers; addView without params
			// below uses the params already set on each view.
			LayoutParams layoutParamsLine1 = new LayoutParams(dip2px(context, 1), LayoutParams.MATCH_PARENT);
			verticalLine1.setBackgroundColor(Color.parseColor("#38D9DED9"));
			verticalLine1.setLayoutParams(layoutParamsLine1);

			final View verticalLine2 = new View(context);
			verticalLine2.setBackgroundColor(Color.parseColor("#38D9DED9"));
			verticalLine2.setLayoutParams(layoutParamsLine1);

			final View verticalLine3 = new View(context);
			verticalLine3.setBackgroundColor(Color.parseColor("#38D9DED9"));
			verticalLine3.setLayoutParams(layoutParamsLine1);

			//横线
			final View horizontalLine = new View(context);
			LayoutParams layoutParamsline2 = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 1));
			horizontalLine.setBackgroundColor(Color.parseColor("#38D9DED9"));
			horizontalLine.setLayoutParams(layoutParamsline2);

			// GCM goes first and hide last, matching the left and right pressed shapes whose
			// rounded corners follow the panel's top corners; HID and SPP in the middle use the
			// square shape.
			buttonLayout.addView(gcmLayout, gcmLayoutParams);
			buttonLayout.addView(verticalLine1);
			buttonLayout.addView(hidLayout, hidLayoutParams);
			buttonLayout.addView(verticalLine2);
			buttonLayout.addView(sppLayout, sppLayoutParams);
			buttonLayout.addView(verticalLine3);
			buttonLayout.addView(hideLayout, hideLayoutParams);

			// Children stack top to bottom in the order added: tile row, divider, bottom bar.
			this.addView(buttonLayout, linearLayoutParams);
			this.addView(horizontalLine);
			this.addView(bottomBar, bottomBarParams);

            hidLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When Bluetooth is off the tap only calls initBluetooth, so connecting takes
                    // a second tap; otherwise the static HID flag decides between disconnecting
                    // and auto-connecting.
                    if(BluetoothInstance.getInstance().isOn()){
                        if (MyWindowManager.isHIDConnnected) {
                            //断开连接
                            BluetoothInstance.getInstance().disConnectHID(context);
                        } else {
                            //重新连接
                            BluetoothInstance.getInstance().autoConnectToHID(context);
                        }
                    }else {
                        // 打开蓝牙设备
                        BluetoothInstance.getInstance().initBluetooth();
                    }
                }
            });
            //SPP
            sppLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as HID but driven by the SPP flag and the SPP connect and
                    // disconnect calls.
                    if(BluetoothInstance.getInstance().isOn()){
                        if (MyWindowManager.isSPPConnnected) {
                            //断开连接
                            BluetoothInstance.getInstance().disConnectSPP(context);
                        } else {
                            //重新连接
                            BluetoothInstance.getInstance().autoConnectToSPP(context);
                        }
                    }else {
                        // 打开蓝牙设备
                        BluetoothInstance.getInstance().initBluetooth();
                    }
                }
            });

            //BLE
            gcmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike HID and SPP this does not check whether Bluetooth is on before
                    // toggling the BLE connection.
                    if(MyWindowManager.isBLEConnnected){
                        //断开连接
                        BluetoothInstance.getInstance().disConnectBLE(context);
                    }else{
                        BluetoothInstance.getInstance().autoConnectToBLE(context);
                    }
                }
            });
			//隐藏图标
			hideLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The small window comes back only when displayConnectIcon is set; otherwise
					// closing the panel leaves neither window on screen.
					MyWindowManager.removeBigWindow(context);
					if(FloatWindowConfig.displayConnectIcon){
						MyWindowManager.createSmallWindow(context);
					}
				}
			});

			 // Asks for the currently connected HID devices using the application context, then
			 // syncs the labels with what it finds.
			 final HidConncetUtil hidConncetUtil = new HidConncetUtil(context.getApplicationContext());
			 hidConncetUtil.getHidConncetList(new HidConncetUtil.GetHidConncetListListener() {
				 @Override
				 public void getSuccess(ArrayList<BluetoothDevice> devices) {
					 for(BluetoothDevice bluetoothDevice:devices){
						 // Each device whose name passes the gamepad name check sets the HID flag
						 // and becomes the shown name, so with several matches the last one wins.
						 // Nothing here sets the flag to false: when no device matches, the flags
						 // keep whatever values they already had.
						 if(GamesirUtil.checkHidDeviceName(bluetoothDevice.getName())){
							 MyWindowManager.isHIDConnnected = true;
							 MyWindowManager.conn_dev_name = bluetoothDevice.getName();
		                     updateConnectionLabels(statusText,  hidText, sppText, gcmText);
						 }
					 }
					 // Runs after the loop whether or not any device matched, so the labels
					 // reflect the existing flags even for an empty list.
					 InputDeviceUtil.updateInputDeviceList(context);
					 updateConnectionLabels(statusText,  hidText, sppText, gcmText);
				 }
			 });

		}catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(GamesirUtil.LOGTAG, e.toString());
        }
		// Reads the params set before the try, so the size is available even if the build failed.
		viewWidth = this.getLayoutParams().width;
		viewHeight = this.getLayoutParams().height;

		//关闭流
		try {
			// Each close has its own try so one failure does not skip the rest; a stream left null
			// after a failed open throws a NullPointerException here, which the empty catch
			// absorbs.
			in_hid.close();
		} catch (Exception e) {
		}
		try {
			in_help.close();
		} catch (Exception e) {
		}
		try {
			in_spp.close();
		} catch (Exception e) {
		}
		try {
			in_hide.close();
		} catch (Exception e) {
		}
		try {
			in_setting.close();
		} catch (Exception e) {
		}
		try {
			in_keymap.close();
		} catch (Exception e) {
		}
		// Called after the build whether or not it succeeded.
		BluetoothInstance.getInstance().initBluetooth();
	}

	/**
	 * decodeStream reads the stream from its current position and returns null if it cannot decode
	 * it; the result is wrapped unchanged, so each stream must be fresh and used only once.
	 */
	public Drawable inputStream2Drawable(InputStream is) {
		Bitmap b = InputStream2Bitmap(is);
		return bitmap2Drawable(b);
	}

	public Drawable bitmap2Drawable(Bitmap bm) {
		// This constructor takes no Resources, so no display density is applied; the drawable is
		// only used as a background here and is stretched to the view's fixed dp size.
		return new BitmapDrawable(bm);
	}

	public Bitmap InputStream2Bitmap(InputStream is){
		return BitmapFactory.decodeStream(is);
	}


	/**
	 * 统一更新各连接模式按钮及状态栏的文字
	 *
	 * @param statusText 状态文字
	 * @param hidText HID按钮文字
	 * @param sppText SPP按钮文字
	 * @param gcmText GCM按钮文字
	 */
	private void updateConnectionLabels(TextView statusText, TextView hidText, TextView sppText, TextView gcmText) {
		// Each tile shows 断开 (disconnect) when its own flag is set and 连接 (connect) otherwise,
		// independently of the others.
		if (MyWindowManager.isHIDConnnected) {
			hidText.setText("断开");
		} else {
			hidText.setText("连接");
		}

		if (MyWindowManager.isSPPConnnected) {
			sppText.setText("断开");
		} else {
			sppText.setText("连接");
		}

		if (MyWindowManager.isBLEConnnected) {
			gcmText.setText("断开");
		} else {
			// Repeats the constructor's BLE check so a refresh does not turn the unsupported GCM
			// label back into 连接.
			if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				gcmText.setText("不支持GCM");
			} else {
				gcmText.setText("连接");
			}
		}

		// 显示当前连接的设备及连接模式
		if (MyWindowManager.isHIDConnnected) {
			// The checks below run in order and each later match overwrites the status text, so
			// USB wins over BLE, BLE over SPP and SPP over HID: with HID and SPP both set, the SPP
			// message is shown. When no flag is set the text is left unchanged, initially the
			// mode-selection prompt.
			statusText.setText(MyWindowManager.conn_dev_name + " HID模式已连接");
		}
		if (MyWindowManager.isSPPConnnected) {
			statusText.setText(MyWindowManager.conn_dev_name + " SPP模式已连接");
		}
		if (MyWindowManager.isBLEConnnected) {
			statusText.setText(MyWindowManager.conn_dev_name + " GCM模式已连接");
		}
		if (MyWindowManager.isUSBConnnected) {
			// Every message uses the same conn_dev_name whatever the mode, so it shows the last
			// name stored in MyWindowManager.
			statusText.setText(MyWindowManager.conn_dev_name + " 已连接");
		}
	}
}
