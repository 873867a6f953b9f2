/*
 * Facade that picks a gamepad channel from config and forwards lifecycle, connection and input
 * calls to it. initGamePad checks that the framework config is initialized and names a channel
 * under "dh_gamepadName". It then creates that channel once and keeps it in gamePadChannel. init,
 * onResume and onDestroy go through that check first. connect, disConnect, listener setup and
 * event dispatch use gamePadChannel directly, so init or onResume must have created it before they
 * are called.
 */
package com.dh.gamepad;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHTextUtils;
import com.dh.gamepad.factory.GamePadChannelFactory;
import com.dh.logsdk.log.Log;
import com.dh.plugin.base.gamepad.DHBaseGamePad;
import com.dh.plugin.base.gamepad.callback.DHGamePadEventListener;

/**
 * 
* @ClassName DHGamePad 
* @Description: 控制器门脸类
*
 */
public class DHGamePad extends DHBaseGamePad {

	private static DHGamePad instance = new DHGamePad();
	private GamePadChannel gamePadChannel;

	public static DHGamePad getInstance() {
		return instance;
	}
	
	
	/**
	 * Failures are reported through callback with code 1 and requestCode. The report is skipped
	 * when callback is null, which is what the lifecycle hooks pass.
	 */
	private boolean initGamePad(Context activity,int requestCode,IDHSDKCallback callback) {
		DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);
		String channel = config.DATA.getString("dh_gamepadName");
		if (!isConfigValid(config, channel)) {
			if(callback != null){
				callback.onDHSDKResult(requestCode, 1, "init params fail");
			}
			return false;
		}
		if (!createGamePadChannel(channel)) {
			if(callback != null){
				callback.onDHSDKResult(requestCode, 1, "operation fail");
			}
			return false;
		}
		return true;
	}

	/**
	 * 初始化渠道层
	 * 
	 * @param channel
	 *            渠道层的类名
	 * @return 渠道层是否初始化完成
	 */
	private boolean createGamePadChannel(String channel) {
		// The channel is built only on the first call that gets this far; later calls reuse it
		// even if the configured name changes.
		if (gamePadChannel == null) {
			gamePadChannel = GamePadChannelFactory.createChannel(channel);
		}
		// The name check accepts any channel whose class name contains the configured text; for
		// example, "gamesir" matches com.dh.gamepad.channel.gamesir.DHGamePad2gamesir.
		return gamePadChannel != null
				&& gamePadChannel.getClass().getName().contains(channel);
	}

	/**
	 * sdk接口是否初始化并且配置的渠道标识不为空
	 */
	private boolean isConfigValid(DHFramework.DHConfig config, String name) {
		return config.isInit() && !DHTextUtils.isEmpty(name);
	}

	@Override
	public void init(final Activity activity, final IDHSDKCallback dhsdkCallback) {
		Log.d("init");
		if (initGamePad(activity, IDHSDKCallback.EVENT_INIT, dhsdkCallback)) {
			// The channel's init runs later on the UI thread, so the success result comes from the
			// channel's own callback, not from this method.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					gamePadChannel.init(activity, dhsdkCallback);
				}
			});
		}
	}
	
	@Override
	public void connect(Context c){
		Log.d("connect");
		gamePadChannel.connect(c);
	}
	
	@Override
	public void disConnect(Context c){
		Log.d("disConnect");
		gamePadChannel.disConnect(c);
	}
	
	@Override
	public void setDHGamePadEventListener(DHGamePadEventListener listener){
		Log.d("setDHGamePadEventListener");
		// A null listener is ignored here, which leaves any earlier listener on the channel in
		// place.
		if(listener != null){
			gamePadChannel.setDHGamePadEventListener(listener);
		}
	}

	@Override
	public void onResume(Activity activity) {
		if (initGamePad(activity, IDHSDKCallback.EVENT_INIT, null)) {
			gamePadChannel.onResume(activity);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		if (initGamePad(activity, IDHSDKCallback.EVENT_INIT, null)) {
			gamePadChannel.onDestroy(activity);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return gamePadChannel.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return gamePadChannel.dispatchGenericMotionEvent(event);
	}
}
