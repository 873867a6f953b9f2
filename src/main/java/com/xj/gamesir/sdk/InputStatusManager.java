/*
 * Keeps polled controller state in static tables fed by the callbacks of one shared
 * InputInterceptor, so game code can read buttons and axes by gamepad index instead of handling
 * events. CreateInputInterceptor must run first: it builds four per-pad button and axis maps and
 * the interceptor, and OnStart, OnDestroy and OnDestory all call into that interceptor. The
 * listener writes key actions, axis values, touch and mouse positions into the maps as events
 * arrive, and GetButton, GetAxis and GetTouch read them back, defaulting to index 1.
 * CheckIsGamesir separately decides, from a device name, the system input device list and a stored
 * JSON list, whether a device is one of the listed controllers.
 */
package com.xj.gamesir.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.xj.gamesir.sdk.bluetooth.DeviceInfo;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.InputDeviceUtil;
import com.xj.gamesir.sdk.bluetooth.InputInfoUtils;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class InputStatusManager {
	/**
	 * Bridges interceptor callbacks into the static tables; every write indexes the lists with the
	 * event's gamepad index, which must be 0 to 3 because CreateInputInterceptor adds exactly four
	 * maps.
	 */
	static class GamesirEventListener implements IGameSirEventListener {

		@Override
		public void onGamesirButtonEvent(ButtonEvent buttonEvent) {
			LogUtil.d(GamesirUtil.LOGTAG, "----buttonEvent："
					+ buttonEvent.getKeyCode() + ", " + buttonEvent.getAction());
			// Stores the latest action per key code, overwriting the previous one; GetButton later
			// treats a stored 0 as held.
			buttonStates.get(buttonEvent.getGamepadIndex()).put(buttonEvent.getKeyCode(),  buttonEvent.getAction());
		}

		@Override
		public void onGamesirAxisEvent(AxisEvent axisEvent) {
			// Each value is stored under two keys (the left stick X goes to both AXIS_X and L3D_X,
			// the L2 trigger to both AXIS_L2 and TRIGGERL), so GetAxis answers to either naming.
			axisStates.get(axisEvent.getGamepadIndex()).put("HAT_AXIS_X", axisEvent.getHatX());
			axisStates.get(axisEvent.getGamepadIndex()).put("HAT_AXIS_Y", axisEvent.getHatY());
			axisStates.get(axisEvent.getGamepadIndex()).put("AXIS_X", axisEvent.getLeft3DX());
			axisStates.get(axisEvent.getGamepadIndex()).put("AXIS_Y", axisEvent.getLeft3DY());
			axisStates.get(axisEvent.getGamepadIndex()).put("AXIS_Z", axisEvent.getRight3DZ());
			axisStates.get(axisEvent.getGamepadIndex()).put("AXIS_RZ", axisEvent.getRight3DRZ());
			axisStates.get(axisEvent.getGamepadIndex()).put("AXIS_L2", axisEvent.getL2());
			axisStates.get(axisEvent.getGamepadIndex()).put("AXIS_R2", axisEvent.getR2());
			axisStates.get(axisEvent.getGamepadIndex()).put("HAT_X", axisEvent.getHatX());
			axisStates.get(axisEvent.getGamepadIndex()).put("HAT_Y", axisEvent.getHatY());
			axisStates.get(axisEvent.getGamepadIndex()).put("L3D_X", axisEvent.getLeft3DX());
			axisStates.get(axisEvent.getGamepadIndex()).put("L3D_Y", axisEvent.getLeft3DY());
			axisStates.get(axisEvent.getGamepadIndex()).put("R3D_Z", axisEvent.getRight3DZ());
			axisStates.get(axisEvent.getGamepadIndex()).put("R3D_RZ", axisEvent.getRight3DRZ());
			axisStates.get(axisEvent.getGamepadIndex()).put("TRIGGERL", axisEvent.getL2());
			axisStates.get(axisEvent.getGamepadIndex()).put("TRIGGERR", axisEvent.getR2());
		}

		@Override
		public void onGamesirCompositeButtonEvent(CompositeButtonEvent arg0) {
		}

		@Override
		public void onGamesirStateEvent(StateEvent stateEvent) {
			LogUtil.d("hys", "onGamesirStateEvent: inputStateusmanager:"+stateEvent.getState());
			// Only logs: states 7 to 12 are connect and disconnect notices for the HID, SPP and
			// GCM links, other states are ignored, and no state table changes here.
			switch (stateEvent.getState()) {
				case 7:
					LogUtil.d(GamesirUtil.LOGTAG, "HID 成功连接");
					break;
				case 8:
					LogUtil.d(GamesirUtil.LOGTAG, "HID 断开连接");
					break;
				case 9:
					LogUtil.d(GamesirUtil.LOGTAG, "SPP 成功连接");
					break;
				case 10:
					LogUtil.d(GamesirUtil.LOGTAG, "SPP 断开连接");
					break;
				case 11:
					LogUtil.d(GamesirUtil.LOGTAG, "GCM 成功连接");
					break;
				case 12:
					LogUtil.d(GamesirUtil.LOGTAG, "GCM 断开连接");
					break;
			}
		}

		@Override
		public void onGamesirTouch(int x, int y) {
			// Touch goes into the shared array that GetTouch returns, and also into the index 1
			// axis map whichever pad sent it.
			touchPosition[0] = x;
			touchPosition[1] = y;
			axisStates.get(1).put("TOUCH_X", (float) x);
			axisStates.get(1).put("TOUCH_Y", (float) y);

		}

		@Override
		public void onGamesirMouseEvent(MouseEvent event) {
			// Mouse position and wheel are always written to the index 1 map as floats.
			axisStates.get(1).put("MOUSE_X", (float) event.getX());
			axisStates.get(1).put("MOUSE_Y", (float) event.getY());
			axisStates.get(1).put("WHEEL_W", (float) event.getWheel());
		}
	}

	/**
	 * Single instance shared by every static method; null until CreateInputInterceptor runs.
	 */
	private static InputInterceptor interceptor = null;
	/**
	 * Per-pad maps from key code to last action and from axis name to last value; the list
	 * position is the gamepad index.
	 */
	private static List<Map<Integer, Integer>> buttonStates = new ArrayList<Map<Integer,Integer>>();
	private static List<Map<String, Float>> axisStates = new ArrayList<Map<String,Float>>();
	private static int[] touchPosition={0,0};
	/**
	 * Later calls return the existing interceptor, so the maps are created only once and keep
	 * their state; the first call adds four empty maps to each list (indices 0 to 3) before wiring
	 * the listener.
	 */
	public static InputInterceptor CreateInputInterceptor(Context context) {
		LogUtil.d(GamesirUtil.LOGTAG, "----CreateInputInterceptor");
		if (interceptor != null) {
			return interceptor;
		}
		for (int i = 1; i <= 4; i++) {
			buttonStates.add(new HashMap<Integer, Integer>());
		}
		for (int i = 1; i <= 4; i++) {
			axisStates.add(new HashMap<String, Float>());
		}
		interceptor = new InputInterceptor(context, new GamesirEventListener());
		return interceptor;
	}
	
	public static void SetDebug(boolean isDebug) {
		InputInterceptor.SetDebug(isDebug);
	}
	 
	
	public static boolean GetButton(int keyCode) {
		return GetButton(keyCode, 1);
	}
	/**
	 * The index is ignored: every caller gets the same {x, y} array, which the next touch event
	 * overwrites in place.
	 */
	public static int[] GetTouch(int index){
		return touchPosition;
	}
	/**
	 * True only when the key has an entry and its last action is 0; a key never seen, or any other
	 * action, reads as false.
	 */
	public static boolean GetButton(int keyCode, int index) {
		Integer isDown = buttonStates.get(index).get(keyCode);
		return isDown != null && isDown == 0;
	}
	
	public static float GetAxis(String axis) {
		return GetAxis(axis, 1);
	}
	
	/**
	 * An axis with no stored value reads as 0, so a pad that has sent nothing looks centred.
	 */
	public static float GetAxis(String axs, int index) {
		Float pos = axisStates.get(index).get(axs);
		return pos != null ? pos : 0;
	}
	
	public static void OnStart() {
		LogUtil.d(GamesirUtil.LOGTAG, "----OnStart");

			// Requires CreateInputInterceptor to have run, as interceptor is used here without a
			// null check.
			interceptor.onResume();
	}
	/**
	 * OnDestroy and OnDestory do the same thing; both forward to the interceptor's teardown.
	 */
	public static void OnDestroy() {
		interceptor.OnDestory();
	}
	public static void OnDestory(){
		interceptor.OnDestory();
	}

	/**
	 * Bit mask of the interceptor's link flags: HID is 1, SPP 2, BLE 4, so HID plus BLE gives 5
	 * and no link gives 0.
	 */
	public static int GameSirConnected() {
		int gamesirConnected = 0;

		if(InputInterceptor.gamesirHidConnected){
			gamesirConnected |= 1;
		}
		if(InputInterceptor.gamesirSppConnected){
			gamesirConnected |= 2;
		}
		if(InputInterceptor.gamesirBLEConnected){
			gamesirConnected |= 4;
		}
		return gamesirConnected;
	}
	public static int getPackageNameSupportMode(){
		int packageNameSupprotMode = 0;
		// Reports 0 until an interceptor exists, then the interceptor's static mode value.
		if(interceptor!=null){
			packageNameSupprotMode = InputInterceptor.packageNameSupprotMode;
		}else{
			packageNameSupprotMode = 0;
		}
		return packageNameSupprotMode;
	}
	/**
	 * Tries three tests in order and returns true at the first that passes: the lowercased name
	 * contains the fixed substring, the name equals a stored driveName ignoring case, or the input
	 * device found by the cut, trimmed name has product and vendor ids matching one stored entry.
	 */
	public static boolean CheckIsGamesir(Context context,String deviceName){

		boolean result = false;
		int currentapiVersion = Build.VERSION.SDK_INT;
		if(!TextUtils.isEmpty(deviceName)&& deviceName.toLowerCase().contains("gamesir")){
			result  = true;
			LogUtil.d(GamesirUtil.LOGTAG, "----CheckIsGamesir name  contains  gamesir return true");
			return result;
		}
		try {
			String cutDeviceName = InputDeviceUtil.cutDeviceName(deviceName);
			LogUtil.d(GamesirUtil.LOGTAG, "----CheckIsGamesir name!=gamesir cutDeviceName = "+cutDeviceName);
			InputInfoUtils infoUtils = new InputInfoUtils();
			List<DeviceInfo> deviceList = infoUtils.getInputDeviceList();
			int PID = 0, VID = 0;
			for (DeviceInfo info : deviceList) {
				String name = info.getName().trim() ;
				if(cutDeviceName.trim().equals(name)){
					PID = info.getProduct();
					VID = info.getVendor();
					LogUtil.d(GamesirUtil.LOGTAG, "----CheckIsGamesir name!=gamesir get pid = "+Integer.toHexString(PID));
					break;
				}
			}
			SharedPreferences preferences = null;
			// API 8 and below open the prefs with MODE_PRIVATE, newer ones with MODE_MULTI_PROCESS
			// so values written by another process are reread.
			if(currentapiVersion <= 8){
				preferences= context.getSharedPreferences("gamesir_config", Context.MODE_PRIVATE);
			}else{
				preferences= context.getSharedPreferences("gamesir_config", Context.MODE_MULTI_PROCESS);
			}

			// The stored list is a JSON array of objects with driveName, keyName, vid and pid, the
			// ids as hex text; the literal is the default used when nothing is stored.
			String gamesirListString = preferences.getString("gamesir_gamesirlist", "[{\"driveName\":\"Usb Joystick Usb Joystick\",\"keyName\":\"小鸡手柄-AK47\",\"vid\":\"2358\",\"pid\":\"00d3\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"xiaoji Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"033c\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"022c\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄蓝牙\",\"vid\":\"ffff\",\"pid\":\"046e\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄(2.4G)\",\"vid\":\"05ac\",\"pid\":\"022d\"},{\"driveName\":\"Gamesir-G3f\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055a\"},{\"driveName\":\"Gamesir-G3w\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055b\"},{\"driveName\":\"GameSir-G3\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"033d\"}]");
			LogUtil.d(GamesirUtil.LOGTAG, "----CheckIsGamesir  get gamesirList from sharedPreferences = "+gamesirListString);
			JSONArray gamesirList = new JSONArray(gamesirListString);
			for (int i = 0; i < gamesirList.length(); i++) {
				String jsonDeviceName = gamesirList.getJSONObject(i).getString("driveName");
				if(deviceName.equalsIgnoreCase(jsonDeviceName)){
					result = true;
					LogUtil.d(GamesirUtil.LOGTAG,"----CheckIsGamesir found the same driveName = "+deviceName);
					return result;
				}

			}
			// 未找到对应输入设备时 PID/VID 为 0，不参与匹配
			if (PID != 0 || VID != 0) {
				for (int i = 0; i < gamesirList.length(); i++) {
					// Matching is by substring of lowercase hex without leading zeros: a product
					// id of 0x46f gives "46f", found inside a stored "046f"; pid and vid must both
					// match in the same entry.
					if(gamesirList.getJSONObject(i).getString("pid").indexOf(Integer.toHexString(PID))!=-1
							&& gamesirList.getJSONObject(i).getString("vid").indexOf(Integer.toHexString(VID))!=-1  ){

						result = true;
						LogUtil.d(GamesirUtil.LOGTAG,"----CheckIsGamesir found the same pid = "+gamesirList.getJSONObject(i).getString("pid"));
						return result;
					}

				}
			}
		}catch (JSONException e){
			// A malformed stored list makes the whole check false, even when the device lookup
			// above succeeded.
			e.printStackTrace();
			LogUtil.d(GamesirUtil.LOGTAG,"CheckIsGamesir  JSONException = "+e.toString());
			return false;
		}
		LogUtil.d(GamesirUtil.LOGTAG,"----CheckIsGamesir not found the driveName or pid "+deviceName);
		return result;
	}

}
