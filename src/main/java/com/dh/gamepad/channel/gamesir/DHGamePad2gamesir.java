/*
 * Bridges the gamesir controller SDK into the framework's gamepad channel. init builds an
 * InputInterceptor tied to the activity and to the gamesirEventListener field. Later lifecycle and
 * dispatch calls delegate to that interceptor, so init must run first. The interceptor reports
 * controller input to the listener field, which converts button, axis and state events into DH
 * entities. It passes them, along with touch coordinates, to whichever DHGamePadEventListener is
 * set at that moment. Connection state is read from InputInterceptor's static gamesirBLEConnected
 * flag, which gates the Bluetooth connect and disconnect calls.
 */
package com.dh.gamepad.channel.gamesir;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.callback.IDHSDKCallback;
import com.dh.gamepad.GamePadChannel;
import com.dh.logsdk.log.Log;
import com.dh.plugin.base.gamepad.callback.DHGamePadEventListener;
import com.dh.plugin.base.gamepad.entities.DHAxisEvent;
import com.dh.plugin.base.gamepad.entities.DHButtonEvent;
import com.dh.plugin.base.gamepad.entities.DHStateEvent;
import com.xj.gamesir.sdk.AxisEvent;
import com.xj.gamesir.sdk.ButtonEvent;
import com.xj.gamesir.sdk.CompositeButtonEvent;
import com.xj.gamesir.sdk.IGameSirEventListener;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.MouseEvent;
import com.xj.gamesir.sdk.StateEvent;
import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;

/**
 * 
* @ClassName DHGamePad2gamesir 
* @Description: 控制器重力版SDK渠道适配类
*
 */
public class DHGamePad2gamesir extends GamePadChannel{
	private static DHGamePad2gamesir instance = new DHGamePad2gamesir();
	private InputInterceptor inputInterceptor;
	/**
	 * This stays null until setDHGamePadEventListener receives a non-null listener; until then,
	 * converted events are only logged and then dropped.
	 */
	DHGamePadEventListener eventListener = null;
	IDHSDKCallback sdkCallback = null;
	Activity mActivity = null;
	private DHGamePad2gamesir() {
	}

	public static DHGamePad2gamesir getInstance() {
		return instance;
	}
	
	@Override
	public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		sdkCallback = dhsdkCallback;
		// gamesirEventListener is assigned by its field initializer when the private constructor
		// runs, so it is already non-null by the time init can be called.
		inputInterceptor = new InputInterceptor(mActivity,gamesirEventListener);
		inputInterceptor.setHiddenConnectIcon();
		// Success code 0 is reported right after the interceptor is built, without waiting for any
		// controller to connect.
		sdkCallback.onDHSDKResult(IDHSDKCallback.EVENT_INIT, 0, "init GamePad result");
	}
	
	@Override
	public boolean getConnectStatus(){
		return InputInterceptor.gamesirBLEConnected;
	}
	
	@Override
	public void connect(Context c) {
		Log.d("BLEConnected:" + InputInterceptor.gamesirBLEConnected);
		// Connecting is skipped while the flag reports a connected controller, so a call made
		// while connected does nothing beyond logging.
		if(!InputInterceptor.gamesirBLEConnected){
			Log.d("DHGamePad2gamesir:connect");
			BluetoothInstance.getInstance().autoConnectToBLE(c);
		}
	}
	
	@Override
	public void disConnect(Context c){
		Log.d("BLEConnected:" + InputInterceptor.gamesirBLEConnected);
		// This mirrors connect: the disconnect request is sent only while the flag reports a
		// connection.
		if(InputInterceptor.gamesirBLEConnected){
			Log.d("DHGamePad2gamesir:disConnect");
			BluetoothInstance.getInstance().disConnectBLE(c);
		}
	}
	
	@Override
	public void setDHGamePadEventListener(DHGamePadEventListener listener){
		// A null argument is logged, and the previous listener is kept.
		if(listener != null){
			eventListener = listener;
		} else {
			Log.e("DHGamePadEventListener is null");
		}
	}
	
	@Override
	public void onResume(Activity activity){
		Log.d("DHGamePad2gamesir:onResume");
		inputInterceptor.onResume();
	}
	
	@Override
	public void onDestroy(Activity activity){
		Log.d("DHGamePad2gamesir:onDestroy");
		inputInterceptor.onDestory();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d("DHGamePad2gamesir:dispatchKeyEvent");
		// The interceptor sees the event first. The superclass handler runs only when the
		// interceptor does not consume it, because || short-circuits.
		return inputInterceptor.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		Log.d("DHGamePad2gamesir:dispatchGenericMotionEvent");
		// Same order as dispatchKeyEvent: superclass handling is the fallback for motion events
		// the interceptor leaves unconsumed.
		return inputInterceptor.dispatchGenericMotionEvent(event) || super.dispatchGenericMotionEvent(event);
	}
	
	//游戏手柄监听
	IGameSirEventListener gamesirEventListener = new IGameSirEventListener() {


		@Override
		public void onGamesirTouch(int x, int y) {
			Log.i("onGamesirTouch:" + x + "|" + y);
			if(eventListener != null){
				eventListener.onGamePadTouch(x, y);
			}
		}

		@Override
		public void onGamesirStateEvent(StateEvent stateEvent) {
			// The raw state code is forwarded unchanged. The switch below only logs a message for
			// the listed codes; any other code is forwarded without a message.
			DHStateEvent dhStateEvent = new DHStateEvent();
			int state = stateEvent.getState();
			dhStateEvent.setState(state);
			Log.d("" + state);
			switch (state) {
			case 2:
				Log.i("搜索GCM设备结束");
				break;
			case 7:
				Log.i("HID 成功连接");
				break;
			case 8:
				Log.i("HID 断开连接");
				break;
			case 9:
				Log.i("SPP 成功连接");
				break;
			case 10:
				Log.i("SPP 断开连接");
				break;
			case 11:
				Log.i("GCM 成功连接");
				break;
			case 12:
				Log.i("GCM 断开连接");
				break;
			case 13:
				Log.i("该设备不支持GCM");
				break;
			case 14:
				Log.i("蓝牙未开启");
				break;
			}
			if(eventListener != null){
				eventListener.onGamePadStateEvent(dhStateEvent);
			}
		}

		@Override
		public void onGamesirMouseEvent(MouseEvent mouseEvent) {
			// Mouse events are only logged and never reach eventListener.
			Log.i("onGamesirMouseEvent:" + mouseEvent.getX() + "|" + mouseEvent.getY()
					+ "|" + mouseEvent.getWheel());
		}

		@Override
		public void onGamesirCompositeButtonEvent(CompositeButtonEvent compositeButtonEvent) {
			// Composite button events are also logged but not forwarded.
			Log.i("onGamesirCompositeButtonEvent:" + compositeButtonEvent.getAction());
		}

		@Override
		public void onGamesirButtonEvent(ButtonEvent buttonEvent) {

			// Each field is copied one to one from the SDK event, so listeners see the same
			// action, time, controller index, key code and KeyEvent.
			DHButtonEvent buttonChange = new DHButtonEvent();
			buttonChange.setAction(buttonEvent.getAction());
			buttonChange.setEventTime(buttonEvent.getEventTime());
			buttonChange.setGamepadIndex(buttonEvent.getGamepadIndex());
			buttonChange.setKeyCode(buttonEvent.getKeyCode());
			buttonChange.setKeyEvent(buttonEvent.getKeyEvent());

			Log.i("onGamesirButtonEvent:" + buttonEvent.getKeyCode() + "|"
					+ buttonEvent.getKeyCodeStr(buttonEvent.getKeyCode()));
			if(eventListener != null){
				eventListener.onGamePadButtonEvent(buttonChange);
			}
		}

		@Override
		public void onGamesirAxisEvent(AxisEvent axisEvent) {

			DHAxisEvent axisChange = new DHAxisEvent();
			axisChange.setEventTime(axisEvent.getEventTime());
			axisChange.setGamepadIndex(axisEvent.getGamepadIndex());
			axisChange.setHatX(axisEvent.getHatX());
			axisChange.setHatY(axisEvent.getHatY());
			axisChange.setLeft3DX(axisEvent.getLeft3DX());
			axisChange.setLeft3DY(axisEvent.getLeft3DY());
			axisChange.setMontionEvent(axisEvent.getMontionEvent());
			axisChange.setR2(axisEvent.getR2());
			axisChange.setRight3DRZ(axisEvent.getRight3DRZ());
			axisChange.setRight3DZ(axisEvent.getRight3DZ());

			// These locals serve only the log line. The right stick's X is taken from Right3DZ and
			// its Y from Right3DRZ, matching the fields copied above.
			float Lx = axisEvent.getLeft3DX();
			float Ly = axisEvent.getLeft3DY();
			float Rx = axisEvent.getRight3DZ();
			float Ry = axisEvent.getRight3DRZ();

			Log.i("onGamesirAxisEvent ,Lx:" + Lx + ",Ly:" + Ly + ", Rx:" + Rx
					+ ", Ry:" + Ry);
			if(eventListener != null){
				eventListener.onGamePadAxisEvent(axisChange);
			}

		}
	};
	
}
