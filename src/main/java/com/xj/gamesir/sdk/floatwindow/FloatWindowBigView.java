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

/**
 * Floating panel with a row of four mode cells (GCM, HID, SPP, hide) above a row with the key-map
 * button, the settings button and a status line.
 */
public class FloatWindowBigView extends LinearLayout {

	/**
	 * Static fields are shared by all instances and overwritten by each new panel.
	 */
	public static int viewWidth;
	public static int viewHeight;
	public static Context mContext;

	private AssetManager assetManager;

	/**
	 * Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 1 dp at
	 * density 1.5 gives 2 px and 360 dp at density 3 gives 1080 px.
	 */
	public int dip2px(Context context, float f) {
		return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);
	}


	public FloatWindowBigView(final Context context) {
		super(context);
		mContext = context;
		//InputStream类的作用：用来读取数据源
		InputStream in =null;
		// Streams start as null so the close calls below compile. If an open fails partway, the
		// later streams stay null and their close throws, which the empty catches swallow.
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
            in = assetManager.open("gamesir_conn_hid.png");
            // All six assets are opened before any view is built, so one missing file skips the
            // whole layout block and leaves the panel without children.
            in_spp = assetManager.open("gamesir_conn_spp.png");
            in_help = assetManager.open("gamesir_conn_help.png");
            in_hide = assetManager.open("gamesir_conn_hide.png");
            in_setting = assetManager.open("gamesir_bluetoothsetting.png");
            in_keymap = assetManager.open("gamesir_CustonKey.png");

			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setColor(Color.parseColor("#C0211b1a"));
			gradientDrawable.setCornerRadius(20);
			gradientDrawable.setStroke(dip2px(context, 1), Color.parseColor("#FFEBEBEB"));
			this.setBackground(gradientDrawable);

			// 创建连接模式按钮的容器（各按钮在同一水平方向）
			LinearLayout buttonLayout = new LinearLayout(context);
			LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 100));
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setGravity(Gravity.CENTER);

			//-----------按钮按下状态背景-------------
			GradientDrawable gradientDrawablePress =new GradientDrawable();
			gradientDrawablePress.setShape(GradientDrawable.RECTANGLE);
			// The radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so
			// only the top-left corner is rounded; this shape is for the leftmost cell (GCM), and
			// the 20 is raw pixels to match the panel's 20 px corner.
			gradientDrawablePress.setCornerRadii(new float[] {20, 20, 0, 0, 0, 0, 0, 0});
			gradientDrawablePress.setColor(Color.parseColor("#FFFD8900"));
			GradientDrawable gradientDrawablePress2 =new GradientDrawable();
			gradientDrawablePress2.setShape(GradientDrawable.RECTANGLE);
			gradientDrawablePress2.setColor(Color.parseColor("#FFFD8900"));
            GradientDrawable gradientDrawablePress3 =new GradientDrawable();
            gradientDrawablePress3.setShape(GradientDrawable.RECTANGLE);
            // Only the top-right corner is rounded, for the rightmost cell (hide), so its pressed
            // fill follows the panel outline.
            gradientDrawablePress3.setCornerRadii(new float[] {0, 0, 20, 20, 0, 0, 0, 0});
            gradientDrawablePress3.setColor(Color.parseColor("#FFFD8900"));


			// There is no default state, so when the cell is not pressed, focused or selected
			// nothing is drawn and the panel background shows through.
			StateListDrawable gradientDrawableNotPress = new StateListDrawable();
			gradientDrawableNotPress.addState(new int[] {android.R.attr.state_pressed}, gradientDrawablePress);
			gradientDrawableNotPress.addState(new int[] {android.R.attr.state_focused}, gradientDrawablePress);
			gradientDrawableNotPress.addState(new int[] {android.R.attr.state_selected}, gradientDrawablePress);
			// Each cell needs its own StateListDrawable because a drawable keeps one current
			// state; only the inner shapes are shared.
			StateListDrawable gradientDrawablePress_hid = new StateListDrawable();
			gradientDrawablePress_hid.addState(new int[] {android.R.attr.state_pressed}, gradientDrawablePress2);
			gradientDrawablePress_hid.addState(new int[] {android.R.attr.state_focused}, gradientDrawablePress2);
			gradientDrawablePress_hid.addState(new int[] {android.R.attr.state_selected}, gradientDrawablePress2);
			StateListDrawable gradientDrawablePress_spp = new StateListDrawable();
			gradientDrawablePress_spp.addState(new int[] {android.R.attr.state_pressed}, gradientDrawablePress2);
			gradientDrawablePress_spp.addState(new int[] {android.R.attr.state_focused}, gradientDrawablePress2);
			gradientDrawablePress_spp.addState(new int[] {android.R.attr.state_selected}, gradientDrawablePress2);
			StateListDrawable gradientDrawablePress_hide = new StateListDrawable();
			gradientDrawablePress_hide.addState(new int[] {android.R.attr.state_pressed}, gradientDrawablePress3);
			gradientDrawablePress_hide.addState(new int[] {android.R.attr.state_focused}, gradientDrawablePress3);
			gradientDrawablePress_hide.addState(new int[] {android.R.attr.state_selected}, gradientDrawablePress3);

			//-------------HID开始---------------------
			//容器
			LinearLayout layout = new LinearLayout(context);
			LayoutParams layoutParams2 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			layoutParams2.weight = 1f;
			layout.setGravity(Gravity.CENTER);
			layout.setClickable(true);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackground(gradientDrawablePress_hid);
			//标题
			final TextView textView = new TextView(context);
			LayoutParams layoutParams4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textView.setTextColor(Color.WHITE);
			textView.setId(10001);
			textView.setText("连接");
			textView.setGravity(Gravity.CENTER);
			//图片部分
			ImageView buttonView = new ImageView(context);
			LayoutParams layoutParams3 = new LayoutParams(dip2px(context, 60), dip2px(context, 40));
			buttonView.setBackground(inputStream2Drawable(in));
			//推荐标识
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
			} else if(FloatWindowConfig.getRecommendHID()&& MyWindowManager.isHIDSupport) {
				// With a badge the cell uses CENTER_HORIZONTAL so the badge sits at the top and
				// the icon and label follow it; without one, CENTER keeps icon and label
				// vertically centred.
				layout.setGravity(Gravity.CENTER_HORIZONTAL);
				GradientDrawable gradientDrawable2 =new GradientDrawable();
				gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
				gradientDrawable2.setColor(Color.parseColor("#C0FF0000"));
				gradientDrawable2.setCornerRadius(20);
				TextView textViewDevice = new TextView(context);
				LayoutParams layoutParamsToday = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParamsToday.gravity = Gravity.RIGHT | Gravity.TOP;
				layoutParamsToday.rightMargin = dip2px(context, 8);
				layoutParamsToday.topMargin = dip2px(context, 8);
				// The negative margin pulls the icon 5 dp up under the badge. At density 1.5 it
				// gives -7 px, not -8, because the +0.5 in dip2px rounds negative values toward
				// zero.
				layoutParamsToday.bottomMargin = dip2px(context, -5);
				textViewDevice.setTextColor(Color.WHITE);
				textViewDevice.setText("推荐");
				textViewDevice.setTextSize(10);
				// The padding is in raw pixels, not dp, so the badge's inset varies with screen
				// density.
				textViewDevice.setPadding( 15,3,15,3);
				textViewDevice.setBackground(gradientDrawable2);
				layout.addView(textViewDevice, layoutParamsToday);
			} else {
				layout.setGravity(Gravity.CENTER);
			}

			layout.addView(buttonView, layoutParams3);
			layout.addView(textView, layoutParams4);
			//-----------HID结束-----------------

            //---------SPP开始---------
            //容器
            LinearLayout layout2 = new LinearLayout(context);
            LayoutParams layoutParams5 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams5.weight = 1f;
            if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)||MyWindowManager.isHIDSupport){
                layout2.setGravity(Gravity.CENTER);
            }else{
                layout2.setGravity(Gravity.CENTER_HORIZONTAL);

            }
            layout2.setClickable(true);
            layout2.setOrientation(LinearLayout.VERTICAL);
            layout2.setBackground(gradientDrawablePress_spp);
            //标题
            final TextView textView2 = new TextView(context);
            LayoutParams layoutParams7 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textView2.setTextColor(Color.WHITE);
            textView2.setId(10002);
            textView2.setText("连接");
            textView2.setGravity(Gravity.CENTER);
            //图片部分
            ImageView buttonView2 = new ImageView(context);
            LayoutParams layoutParams6 = new LayoutParams(dip2px(context, 60), dip2px(context, 40));
            buttonView2.setBackground(inputStream2Drawable(in_spp));
            //推荐标识
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                    &&!MyWindowManager.isHIDSupport  ) {
                GradientDrawable gradientDrawable3 =new GradientDrawable();
                gradientDrawable3.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable3.setColor(Color.parseColor("#C0FF0000"));
                gradientDrawable3.setCornerRadius(20);
                TextView textViewDevice2 = new TextView(context);
                LayoutParams layoutParamsToday2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParamsToday2.gravity = Gravity.RIGHT | Gravity.TOP;
                layoutParamsToday2.rightMargin = dip2px(context, 8);
                layoutParamsToday2.topMargin = dip2px(context, 8);
                layoutParamsToday2.bottomMargin = dip2px(context, -5);
                textViewDevice2.setTextColor(Color.WHITE);
                textViewDevice2.setText("推荐");
                textViewDevice2.setTextSize(10);
                textViewDevice2.setPadding( 15,3,15,3);
                textViewDevice2.setBackground(gradientDrawable3);
                layout2.addView(textViewDevice2, layoutParamsToday2);
            }
            layout2.addView(buttonView2, layoutParams6);
            layout2.addView(textView2, layoutParams7);
            //-----------SPP结束-----------------

            //------------GCM开始-------------------
            //容器
            LinearLayout layout3 = new LinearLayout(context);
            LayoutParams layoutParams9 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams9.weight = 1f;
            layout3.setGravity(Gravity.CENTER);
            layout3.setClickable(true);
            layout3.setOrientation(LinearLayout.VERTICAL);
            layout3.setBackground(gradientDrawableNotPress);
            //标题
            final TextView textView3 = new TextView(context);
            LayoutParams layoutParams11 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textView3.setTextColor(Color.WHITE);
            textView3.setId(10004);
            textView3.setText("连接");
            textView3.setGravity(Gravity.CENTER);
            //图片部分
            ImageView buttonView3 = new ImageView(context);
            LayoutParams layoutParams8 = new LayoutParams(dip2px(context, 60), dip2px(context, 40));
            buttonView3.setBackground(inputStream2Drawable(in_help));
            //推荐标识
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
                // A disabled view does not call its click listener, so without BLE the GCM cell
                // cannot start a connection.
                layout3.setEnabled(false);
				layout3.setGravity(Gravity.CENTER);
                textView3.setText("不支持GCM");
            }else {
				GradientDrawable gradientDrawable4 = new GradientDrawable();
				gradientDrawable4.setShape(GradientDrawable.RECTANGLE);
				gradientDrawable4.setColor(Color.parseColor("#C0FF0000"));
				gradientDrawable4.setCornerRadius(20);
				TextView textViewDevice3 = new TextView(context);
				LayoutParams layoutParamsToday3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParamsToday3.gravity = Gravity.RIGHT | Gravity.TOP;
				layoutParamsToday3.rightMargin = dip2px(context, 8);
				layoutParamsToday3.topMargin = dip2px(context, 8);
				layoutParamsToday3.bottomMargin = dip2px(context, -5);
				textViewDevice3.setTextColor(Color.WHITE);
				textViewDevice3.setText("推荐");
				textViewDevice3.setTextSize(10);
				textViewDevice3.setPadding( 15,3,15,3);
				textViewDevice3.setBackground(gradientDrawable4);
				layout3.setGravity(Gravity.CENTER_HORIZONTAL);
				layout3.addView(textViewDevice3, layoutParamsToday3);
			}
            layout3.addView(buttonView3, layoutParams8);
            layout3.addView(textView3, layoutParams11);
            //------------GCM结束-------------------

			//----------连接控件结束---------------------


            //--------------隐藏图标--------------------

            //容器
            LinearLayout layout4 = new LinearLayout(context);
            LayoutParams layoutParams10 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams10.weight = 1f;
            layout4.setGravity(Gravity.CENTER);
            layout4.setClickable(true);
            layout4.setOrientation(LinearLayout.VERTICAL);
            layout4.setBackground(gradientDrawablePress_hide);
            //标题
            final TextView textView4 = new TextView(context);
            LayoutParams layoutParams12 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textView4.setTextColor(Color.WHITE);
            textView4.setText("隐藏");
            textView4.setGravity(Gravity.CENTER);
            //图片部分
            ImageView buttonView4 = new ImageView(context);
            LayoutParams layoutParams13 = new LayoutParams(dip2px(context, 60), dip2px(context, 40));
            buttonView4.setBackground(inputStream2Drawable(in_hide));
            layout4.addView(buttonView4, layoutParams13);
            layout4.addView(textView4, layoutParams12);

            //-----------隐藏图标结束-------------


			//-----------底部按钮系列-------------------------
			RelativeLayout relativeLayout = new RelativeLayout(context);
			LayoutParams layoutParams14 = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 50));
			//按键映射图标
			ImageButton imageButton = new ImageButton(context);
			RelativeLayout.LayoutParams layoutParams15 =new RelativeLayout.LayoutParams(
					dip2px(context, 16),
					dip2px(context, 16));
			layoutParams15.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams15.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams15.rightMargin = dip2px(context, 40);
			imageButton.setBackground(inputStream2Drawable(in_keymap));
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The big window is removed before the key-map window is created, so the two
					// are not shown together.
					MyWindowManager.removeBigWindow(context);
					MyWindowManager.createKeyMapWindow(context);
				}
			});
			relativeLayout.addView(imageButton, layoutParams15);

			//设置图标
			ImageButton imageButton1 = new ImageButton(context);
			RelativeLayout.LayoutParams layoutParams17 =new RelativeLayout.LayoutParams(
					dip2px(context, 16),
					dip2px(context, 16));
			layoutParams17.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams17.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams17.rightMargin = dip2px(context, 10);
			imageButton1.setBackground(inputStream2Drawable(in_setting));
			imageButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyWindowManager.removeBigWindow(context);
					Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
					// Starting an activity from a context that is not an activity requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				}
			});
			relativeLayout.addView(imageButton1, layoutParams17);


			//状态文字
			final TextView textView5 = new TextView(context);
			textView5.setId(10003);
			textView5.setText("请在上方选择手柄连接模式");
			textView5.setTextColor(Color.WHITE);
			textView5.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams layoutParams16 =new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams16.addRule(RelativeLayout.CENTER_IN_PARENT);
			relativeLayout.addView(textView5, layoutParams16);

			//竖线
			final View view = new View(context);
			// The three vertical dividers share one LayoutParams instance, so changing it changes
			// all of them.
			LayoutParams layoutParamsLine1 = new LayoutParams(dip2px(context, 1), LayoutParams.MATCH_PARENT);
			view.setBackgroundColor(Color.parseColor("#38D9DED9"));
			view.setLayoutParams(layoutParamsLine1);

			final View view2 = new View(context);
			view2.setBackgroundColor(Color.parseColor("#38D9DED9"));
			view2.setLayoutParams(layoutParamsLine1);

			final View view3 = new View(context);
			view3.setBackgroundColor(Color.parseColor("#38D9DED9"));
			view3.setLayoutParams(layoutParamsLine1);

			//横线
			final View view4 = new View(context);
			LayoutParams layoutParamsline2 = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 1));
			view4.setBackgroundColor(Color.parseColor("#38D9DED9"));
			view4.setLayoutParams(layoutParamsline2);

			// Cells are added left to right as GCM, HID, SPP, hide; the left- and right-rounded
			// pressed shapes depend on this order. Each cell has width 0 and weight 1, so the four
			// share equally what is left after the three 1 dp dividers.
			buttonLayout.addView(layout3, layoutParams9);
			buttonLayout.addView(view);
			buttonLayout.addView(layout, layoutParams2);
			buttonLayout.addView(view2);
			buttonLayout.addView(layout2, layoutParams5);
			buttonLayout.addView(view3);
			buttonLayout.addView(layout4, layoutParams10);

			this.addView(buttonLayout, linearLayoutParams);
			this.addView(view4);
			this.addView(relativeLayout, layoutParams14);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With Bluetooth off, a click only calls initBluetooth and makes no connect or
                    // disconnect attempt. Otherwise the click toggles the link according to the
                    // current flag.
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
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the HID and SPP cells, this handler does not check whether Bluetooth
                    // is on.
                    if(MyWindowManager.isBLEConnnected){
                        //断开连接
                        BluetoothInstance.getInstance().disConnectBLE(context);
                    }else{
                        BluetoothInstance.getInstance().autoConnectToBLE(context);
                    }
                }
            });
			//隐藏图标
			layout4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyWindowManager.removeBigWindow(context);
					// The small icon comes back only when displayConnectIcon is set; otherwise
					// hiding leaves no floating window.
					if(FloatWindowConfig.displayConnectIcon){
						MyWindowManager.createSmallWindow(context);
					}
				}
			});

			 final HidConncetUtil hidConncetUtil = new HidConncetUtil(context.getApplicationContext());
			 hidConncetUtil.getHidConncetList(new HidConncetUtil.GetHidConncetListListener() {
				 @Override
				 public void getSuccess(ArrayList<BluetoothDevice> devices) {
					 // Every matching device sets the flag and the name, so with several matches
					 // the last one's name is shown. An empty list leaves isHIDConnnected as it
					 // was; it is never cleared here.
					 for(BluetoothDevice bluetoothDevice:devices){
						 if(GamesirUtil.checkHidDeviceName(bluetoothDevice.getName())){
							 MyWindowManager.isHIDConnnected = true;
							 MyWindowManager.conn_dev_name = bluetoothDevice.getName();
		                     updateConnectionLabels(textView5,  textView, textView2, textView3);
						 }
					 }
					 InputDeviceUtil.updateInputDeviceList(context);
					 // This refresh runs even when no device matched, so labels reflect flags
					 // changed by the input-device update.
					 updateConnectionLabels(textView5,  textView, textView2, textView3);
				 }
			 });

		}catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(GamesirUtil.LOGTAG, e.toString());
        }
		// These are the dp-converted 360 x 150 values, e.g. 1080 x 450 px at density 3. Being
		// static, they hold the sizes of the most recently built panel.
		viewWidth = this.getLayoutParams().width;
		viewHeight = this.getLayoutParams().height;

		//关闭流
		try {
			// Streams are closed only after every decode has run, since each drawable is built
			// from its stream inside the try.
			in.close();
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
		// This runs on every construction, after the layout and the HID query have been set up.
		BluetoothInstance.getInstance().initBluetooth();
	}

	/**
	 * decodeStream returns null for data it cannot decode, and a BitmapDrawable around a null
	 * bitmap draws nothing, so a bad asset shows an empty area instead of throwing.
	 */
	public Drawable inputStream2Drawable(InputStream is) {
		Bitmap b = InputStream2Bitmap(is);
		return bitmap2Drawable(b);
	}

	public Drawable bitmap2Drawable(Bitmap bm) {
		BitmapDrawable bd = new BitmapDrawable(bm);
		Drawable d = (Drawable) bd;
		return d;
	}

	public Bitmap InputStream2Bitmap(InputStream is){
		return BitmapFactory.decodeStream(is);
	}


	/**
	 * 统一更新各连接模式按钮及状态栏的文字
	 *
	 * @param txt1 状态文字
	 * @param txt2 HID按钮文字
	 * @param txt3 SPP按钮文字
	 * @param txt4 GCM按钮文字
	 */
	private void updateConnectionLabels(TextView txt1, TextView txt2, TextView txt3, TextView txt4) {
		// Button labels follow each mode's flag on its own. The status line is overwritten in
		// check order, so USB beats GCM, GCM beats SPP, and SPP beats HID. If no flag is set, the
		// status text keeps its earlier value.
		if (MyWindowManager.isHIDConnnected) {
			txt2.setText("断开");
		} else {
			txt2.setText("连接");
		}

		if (MyWindowManager.isSPPConnnected) {
			txt3.setText("断开");
		} else {
			txt3.setText("连接");
		}

		if (MyWindowManager.isBLEConnnected) {
			txt4.setText("断开");
		} else {
			// Without BLE, the GCM label shows "不支持GCM", the same text the constructor sets.
			if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				txt4.setText("不支持GCM");
			} else {
				txt4.setText("连接");
			}
		}

		// 显示当前连接的设备及连接模式
		if (MyWindowManager.isHIDConnnected) {
			txt1.setText(MyWindowManager.conn_dev_name + " HID模式已连接");
		}
		if (MyWindowManager.isSPPConnnected) {
			txt1.setText(MyWindowManager.conn_dev_name + " SPP模式已连接");
		}
		if (MyWindowManager.isBLEConnnected) {
			txt1.setText(MyWindowManager.conn_dev_name + " GCM模式已连接");
		}
		if (MyWindowManager.isUSBConnnected) {
			txt1.setText(MyWindowManager.conn_dev_name + " 已连接");
		}
	}
}
