package com.privelor.smartdialer.socket.bean;

parcelable SocketMessage;
