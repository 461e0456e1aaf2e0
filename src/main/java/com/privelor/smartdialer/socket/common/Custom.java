/*
 * Holds the shared constants for the socket and Bluetooth messaging layer: the UDP broadcast
 * address and ports used for discovery, the socket server port, the broadcast action and extra key
 * that carry a message to the UI, and several families of integer message codes. The codes are
 * grouped by channel, such as server notifications in the 80s and 90s, chat in the 100s and 160s,
 * Bluetooth commands from 0 to 11, client input types from 1 to 6 and UI screen types in the 60s.
 * Values repeat across groups, for example 1, 3 and 60, so a code only has meaning alongside the
 * channel it arrived on.
 */
package com.privelor.smartdialer.socket.common;

/**
 * Only static constants; nothing here is meant to be instantiated or changed at runtime.
 */
public class Custom {
	/***
	 * 服务器端广播搜索端的IP
	 */
	public static final String mBroadcastIp = "255.255.255.255";
	
	/*==========================================广播消息action=============================================*/
	/***
	 * 服务端搜索广播的服务端监听的端口
	 */
	public static final int SEARCH_SERVER_PORT = 26363;

	/***
	 * 服务端搜索广播的客户端监的端口
	 */
	public static final int SEARCH_CLIENT_PORT = 26366;
	
	/*==========================================Socket消息action=============================================*/
	/***
	 * 小机搜索广播的服务端监听的端口
	 */
	public static final int SERVER_PORT = 26376;
	
	/***
	 * UI接口
	 */
	public static final String CONNECT_ACTIVE="com.privelor.wifidialer.connect.action";
	
	/***
	 * UI 消息接收字段
	 */
	public static final String MSGKEY="message";
	
	/*==========================================服务器端消息编码=============================================*/
	/***
	 * UI与手机交互
	 * 服务端发送手机消息的类型
	 */
	public static final int SEND_SERVER_MSG_MODEL_PHONE=93;
	/***
	 * 通话状态
	 */
	public static final int NOTIFICATION_MSG_TELPAD_STATUS=80;
	/***
	 * 小机音量
	 */
	public static final int NOTIFICATION_MSG_TELPAD_VOLUME=81;
	/***
	 * 通话木鱼
	 */
	public static final int NOTIFICATION_MSG_CALL_IN=83;
	/***
	 *通话木鱼
	 */
	public static final int NOTIFICATION_MSG_CALL_IN_HOLD_UP=84;
	/***
	 * 通话
	 */
	public static final int NOTIFICATION_MSG_CALL_IN_HOLD_DOWN=86;
	/***
	 * 通话
	 */
	public static final int NOTIFICATION_MSG_CALL_IN_MISS=87;
	/***
	 * 音量
	 */
	public static final int NOTIFICATION_MSG_TYPE_MUTE=88;
	/***
	 * 通话
	 */
	public static final int NOTIFICATION_MSG_CALL_LOG=89;
	/***
	 * 通话
	 */
	public static final int NOTIFICATION_MSG_CALL_SHOCK=90;
	/**
	 * Util.parseJson reacts to this code by fetching the device name and brand from the server and
	 * caching them.
	 */
	public static final int NOTIFICATION_MSG_TELPAD_NAME=91;
	/**
	 * Code 92, paired with the name code above in the server notification group.
	 */
	public static final int NOTIFICATION_MSG_TELPAD_PHONE=92;
	/**
	 * Out of numeric order with the codes around it; 85 sits between the call-in hold codes 84 and
	 * 86.
	 */
	public static final int NOTIFICATION_MSG_CALL_OUT_HOLD_DOWN=85;
	
	/***
	 * 手机连接蓝牙和终端
	 */
	public static final int NOTIFICATION_MSG_PHONE_BLEE=94;
	/***
	 * 表示手机连接终端成功
	 */
	public static final int NOTIFICATION_MSG_PHONE_CONNECT_SUCCESS=95;
	/***
	 * 手机更新终端照片 添加，删除
	 */
	public static final int NOTIFICATION_MSG_PHONE_UPDATE_PHOTOS=96;
	/***
	 * 网络未连接
	 */
	public static final int NOTIFICATION_MSG_NETWORK_ERROR=40;
	 
	     
		
	/**
	 * Code 82, the outgoing counterpart of the call-in hold-up code 84.
	 */
	public static final int NOTIFICATION_MSG_CALL_OUT_HOLD_UP=82;

	
   
	/**
	 * Util.parseJson assigns this type when the text is not valid JSON, keeping the raw text as
	 * the message.
	 */
	public static final int NOTIFICATION_MSG_TXT=666;
	/***
	 * 小机的名称和品牌
	 */
	public static final int NOTIFICATION_MSG_TXT_TELPAD=667;
	
	/*==========================================组聊串行码=============================================*/
    /***
     * 下载聊天语音
     */
	public static final int NOTIFICATION_MSG_GROUP_CHAT_VOICE_DOWNLOAD=101;
	/***
	 *组聊
	 */
	public static final int NOTIFICATION_MSG_GROUP_CHAT_MSG=102;
	/***
	 *单聊
	 */
	public static final int NOTIFICATION_MSG_SINGLE_CHAT_VOICE_DOWNLOAD=100;
	
	/*==========================================客户端消息编码=============================================*/
	/***
	 * 单聊
	 */
	public static final int MSG_TYPE_SINGLE_CHAT=161;
	/*==========================================蓝牙消息编码=============================================*/	
	/***
	 * 音量
	 */
	public static final int MESSAGE_VOLUME =5;
	/***
	 * 电话
	 */
	public static final int MESSAGE_EVENT = 1;
	/***
	 * 电话
	 */
	public static final int MESSAGE_ACTIVE = 0;
	/***
	 * 挂断
	 */
	public static final int MESSAGE_HOLD_UP = 3;
	/***
	 * 关闭
	 */
	public static final int MESSAGE_CLOSE = 2;
	/***
	 * 静音
	 */
	public static final int MESSAGE_MUTE = 6;
	/***
	 * 拒绝
	 */
	public static final int MESSAGE_HOLD_DOWN = 4;
	/***
	 * 联系人
	 */
	public static final int MESSAGE_CONTACTS = 7;
	/***
	 * 通话
	 */
	public static final int MESSAGE_CALLLOG = 8;
	/**
	 * Bluetooth message code 9, following contacts at 7 and call log at 8.
	 */
	public static final int MESSAGE_FAVORETES = 9;
	/***
	 * 键盘
	 */
	public static final int MESSAGE_PIAD_TYPE = 10;
	/***
	 * 录音
	 */
	public static final int MESSAGE_RECORD_TYPE = 11;
	
	/**
	 * Stands apart from the small Bluetooth codes, so it cannot collide with them.
	 */
	public static final int MESSAGE_CONTACTS_BROAD_TYPE=404;
	
	/**
	 * Client input types run from 1 to 6 and overlap the Bluetooth codes, so senders and receivers
	 * must agree on which table applies.
	 */
	public static final int MSG_TYPE_INPUT_NUM = 1;
	public static final int MSG_TYPE_HAND_FREE = 2;
	public static final int MSG_TYPE_HOLD_DOWN = 3;
	public static final int MSG_TYPE_VOLUM = 4;
	public static final int MSG_TYPE_MUTE = 5;
	public static final int MSG_TYPE_TELPAD_STATUS = 6;
	/***
	 * 群聊
	 */
	public static final int MSG_TYPE_GROUP_CHAT=160;
	
	/**
	 * Shares the value 60 with MESSAGE_TELPAD_TYPE; keep them apart by context, not by value.
	 */
	public static final int SOCKET_ACTIVE_TIME=60;
	/***
	 * 表示通话界面显示
	 */
	public static final int MESSAGE_PHONE_UI_TYPE=62;
	/***
	 * 通话前界面
	 */
	public static final int MESSAGE_PHONE_CALLIN_TYPE=63;
	/***
	 * 通话前界面
	 */
	public static final int MESSAGE_PHONE_CALLIN_HOLD_UP_TYPE=64;
	/***
	 * 通话界面
	 */
	public static final int MESSAGE_PHONE_CALL_IN_HOLD_DOWN_TYPE=66;
	/***
	 * 单独设置小机音量
	 */
	public static final int MESSAGE_TELPAD_VOLUME_TYPE=61;
	/***
	 * 小机界面
	 */
	public static final int MESSAGE_TELPAD_TYPE=60;
	/**
	 * Fills the gap at 65 between the call-in hold codes 64 and 66.
	 */
	public static final int MESSAGE_PHONE_CALL_OUT_HOLD_DOWN_TYPE=65;
	/**
	 * Completes the UI screen type range 60 to 67.
	 */
	public static final int MESSAGE_PHONE_CALL_IN_MISS_DOWN_TYPE=67;
	
	/**
	 * A second broadcast action, separate from CONNECT_ACTIVE, which is the action Util uses for
	 * its UI broadcast.
	 */
	public static final String ACTION_SOCKET_MESSSAGE="com.wifidialer.socketmessage";
	/***
	 * 小机蓝牙通信的连接超时时间
	 */
	public static final int SOCKET_CONNECT_TIMEOUT=6;
	
	/**
	 * Plain string keys used as names elsewhere; their values must stay stable once stored or
	 * sent.
	 */
	public static final String IS_ONE="one_is";
	public static final String NAME_SERVER="server";
	public static final String NAME_CLIENT="client";
	
	
	
}
