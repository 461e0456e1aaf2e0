/*
 * Converts socket messages to and from JSON and acts on a few incoming message types. Outgoing
 * messages become a flat JSON object. Incoming text is parsed back into a SocketMessage, and on
 * the way a call-in code either wakes the screen and shows a notification or brings the main
 * activity forward, while a device-name code starts an HTTP request that caches the brand in
 * shared preferences and broadcasts an update to the UI. Text that is not JSON is still returned,
 * wrapped as a plain text message.
 */
package com.privelor.smartdialer.socket.common;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import com.privelor.smartdialer.activity.BaseApplication;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.biz.ProjectBiz;
import com.privelor.smartdialer.biz.RequestCallBackEx;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.utils.DialogUtil;
import com.privelor.smartdialer.utils.SpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	/**
	 * Builds the outgoing object with keys message, type, from, to and userIp; a JSONException is
	 * only printed, so a partly filled object may be returned.
	 */
	public static JSONObject initJsonObject(SocketMessage message) {

		JSONObject jsonObject = new JSONObject();
		try {
			// Type 0 always sends an empty string as its message, whatever the message field
			// holds.
			if(message.getType()!=0){
				jsonObject.put("message", message.getMessage());
			}else{
				jsonObject.put("message","");
			}
			
			jsonObject.put("type", message.getType());
			jsonObject.put("from", message.getFrom());
			jsonObject.put("to", message.getTo());
			jsonObject.put("userIp", message.getUserIp());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;

	}
	
	/**
	 * Only type and message are read back from the JSON; from, to and userIp stay unset unless
	 * parsing fails, when userIp becomes dwUserid as text.
	 */
	public static SocketMessage parseJson(Context context,String json,int dwUserid) {
		SocketMessage mMessage = new SocketMessage();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// optInt gives 0 when "type" is absent or not a number, so such input is treated as
			// type 0 rather than failing.
			mMessage.setType(jsonObject.optInt("type"));

			mMessage.setMessage(jsonObject.optString("message"));
            // Handled only when parsing succeeds, because a failed parse skips straight to the
            // catch.
            if(mMessage.getType() == Custom.NOTIFICATION_MSG_CALL_IN){
                // 息屏点亮屏幕;
                 KeyguardManager mKeyguardManager = (KeyguardManager) context
                                    .getSystemService(Context.KEYGUARD_SERVICE);
                  // True while the lock screen blocks input, in which case a notification is shown
                  // instead of opening the activity.
                  if(mKeyguardManager.inKeyguardRestrictedInputMode()){
                        PowerManager pm = (PowerManager) context
                                    .getSystemService(Context.POWER_SERVICE);
                       // The dim wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on as it is
                       // acquired.
                       PowerManager.WakeLock mWakelock = pm.newWakeLock(
                                    PowerManager.SCREEN_DIM_WAKE_LOCK
                                                | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                                    "SimpleTimer");
                        mWakelock.acquire();
                         DialogUtil.sendNotification(mMessage.getMessage(), context);     
                           // Released straight after posting the notification, so the screen is
                           // lit only briefly and the lock is not held.
                           mWakelock.release();
                   }else{
                      // 直接点亮屏幕于此时
                    // 直接跳转到wifiPhone-UI界面;
                            Intent mIntent = new Intent(Intent.ACTION_MAIN);
                            // With the launcher action and category plus RESET_TASK_IF_NEEDED, an
                            // existing task is brought forward instead of a second copy being
                            // started.
                            mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            mIntent.setComponent(new ComponentName(context.getPackageName(),
                                        MainActivity.class.getCanonicalName()));

                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            // Request code 1 with FLAG_UPDATE_CURRENT reuses the same
                            // PendingIntent slot on every incoming call and refreshes its extras.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                                        mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                          try {
                                        pendingIntent.send();
                              } 
                              catch (PendingIntent.CanceledException e) {
                                  e.printStackTrace();
                                                                                       }
                        }
                 } else if (mMessage.getType() == Custom.NOTIFICATION_MSG_TELPAD_NAME) {
                            // 请求服务端地址,把名称和品牌先缓存起来
                    	getTelpadName(context);
                 }
		} catch (JSONException e) {
			// Only the JSONObject constructor throws here, since optInt and optString never do, so
			// any non-JSON text lands in this branch.
			e.printStackTrace();
			// For example, the input hello with dwUserid 7 returns type 666, message hello and
			// userIp 7.
			mMessage.setType(Custom.NOTIFICATION_MSG_TXT);
			mMessage.setMessage(json);
			mMessage.setUserIp(String.valueOf(dwUserid));
		}


		return mMessage;
	}
	     
		/**
		 * 功能：请求服务器，拿到小机的名称和品牌号，缓存到本地。
		 * @param con
		 */
		public static void getTelpadName(final Context con){
			// The request runs asynchronously, so this method returns before any name is cached.
			ProjectBiz.getTelpadNameData(new RequestCallBackEx<String>() {
				
				@Override
				public void onSuccessEx(ResponseInfo<String> responseInfo) {
					System.out.println("=============================QQQ:"+responseInfo.result);
					// An empty or null body is ignored silently.
					if(!TextUtils.isEmpty(responseInfo.result)){
						try {
							JSONObject obj=new JSONObject(responseInfo.result);
							// The "brand" field is stored under the key "name"; an empty brand
							// leaves the cached value and UI untouched.
							String name=obj.optString("brand");
							if(!TextUtils.isEmpty(name)){
							SpUtil.putSPValue(BaseApplication.getBaseApplication(), BaseApplication.SharedPreferences_telpadInfo, Context.MODE_PRIVATE, "name", name);
						// The message carries only its type; receivers are expected to read the
						// name back from shared preferences.
						SocketMessage message=new SocketMessage();
						message.setType(Custom.NOTIFICATION_MSG_TXT_TELPAD);
						Intent broad=new Intent();
						broad.setAction(Custom.CONNECT_ACTIVE);
						broad.putExtra(Custom.MSGKEY, message);
						// Sent with the CONNECT_ACTIVE action and MSGKEY extra, the same pair the
						// UI listens on for socket messages.
						con.sendBroadcast(broad);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// Failures are only printed; no retry or broadcast follows.
					System.out.println("=============================QQQ:"+msg);
				}
			});
		}
		
		public static void playMessage(Context con){
			// Uses the device's default notification sound and starts it without waiting for
			// playback to finish.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(con, notification);
			r.play(); 
		}
}
