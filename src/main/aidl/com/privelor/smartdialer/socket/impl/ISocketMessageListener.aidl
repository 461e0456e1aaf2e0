package com.privelor.smartdialer.socket.impl;

import com.privelor.smartdialer.socket.bean.SocketMessage;

/** Callback of the socket service: a message received from the TELPAD. */
interface ISocketMessageListener {
    void updateMessageList(in SocketMessage msg);
}
