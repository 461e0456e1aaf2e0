package com.privelor.smartdialer.socket.impl;

import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.socket.impl.ISocketMessageListener;

/** The socket service: a TCP connection to the TELPAD. */
interface ISocketServiceInterface {
    void addMessageListener(ISocketMessageListener listener);
    void connectSocket();
    void disConnectSocket();
    void sendMessage(in SocketMessage msg);
}
