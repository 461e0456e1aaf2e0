/*
 * Receives chat payloads from the messaging SDK, turns each non-empty one into a SocketMessage and
 * rebroadcasts it inside the app; server errors are only logged. The MainActivity set through
 * setMainGUI supplies the context for parsing and broadcasting, so nothing is delivered until it
 * is set.
 */
package com.privelor.smartdialer.event;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.socket.common.Custom;
import com.privelor.smartdialer.socket.common.Util;

import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;

/**
 * socket数据处理和接收广播
 *
 */
public class ChatTransDataEventImpl implements ChatTransDataEvent {
    private final static String TAG = ChatTransDataEventImpl.class.getSimpleName();

    private MainActivity mainGUI = null;

    @Override
    public void onTransBuffer(String fingerPrintOfProtocal, int fromUserId, String dataContent)
    {
        Log.e(TAG, "======================message收到来自用户"+fromUserId+"的消息:"+dataContent);
        // An empty payload or a missing activity drops the message without a broadcast.
        if(!TextUtils.isEmpty(dataContent) && mainGUI != null)
        {
            SocketMessage sMessage = Util.parseJson(mainGUI, dataContent, fromUserId);



            //接收到聊天内容进行广播
              Intent broadCast = new Intent();

              broadCast.setAction(Custom.CONNECT_ACTIVE);
              // Only this app's receivers get the message.
              broadCast.setPackage(mainGUI.getPackageName());

             broadCast.putExtra(Custom.MSGKEY, sMessage);

               mainGUI.sendBroadcast(broadCast);
        }

    }

    /**
     * Returns this so the handler can be created and configured in one expression.
     */
    public ChatTransDataEventImpl setMainGUI(MainActivity mainGUI)
    {
        this.mainGUI = mainGUI;
        return this;
    }

    @Override
    public void onErrorResponse(int errorCode, String errorMsg)
    {

        Log.d(TAG, "【DEBUG_UI】收到服务端错误消息，errorCode="+errorCode+", errorMsg="+errorMsg);
    }
}
