/*
 * Serves as the process-wide Application: on creation it records itself as a static singleton and
 * opens the DaoMaster-managed database, exposing the session and raw database through getters.
 * Socket messaging goes through a static ServiceConnection that stores the bound
 * ISocketServiceInterface in the volatile mSocket, registers a listener and connects.
 * sendMessageToServer later reads mSocket on a DataBaseExecutor task. A disconnect clears mSocket,
 * and messages sent after that are dropped.
 */
package com.privelor.smartdialer.configs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.privelor.smartdialer.executor.DataBaseExecutor;
import com.privelor.smartdialer.server.bean.dao.DaoMaster;
import com.privelor.smartdialer.server.bean.dao.DaoSession;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.socket.impl.ISocketMessageListener;
import com.privelor.smartdialer.socket.impl.ISocketServiceInterface;

public class TApplication extends Application {
    public static Context context;

    public static TApplication myApplication = null;

    public DaoMaster daoMaster;
    public DaoSession daoSession;

    public SQLiteDatabase db;
    public DaoMaster.DevOpenHelper helper;

    /**
     * Bind to service
     */
    public static volatile ISocketServiceInterface mSocket;

    public static TApplication getBaseApplication() {
        return myApplication;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned first so code reaching getBaseApplication during database setup sees this
        // instance.
        myApplication = this;
        setupDatabase();
    }

    public void initServer() {

    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();


    }

    public void discoverService()
    {

    }


/**
 *  添加一个消息来发送到服务器
 *
 */
    public void sendMessageToServer(final SocketMessage message){
        // Sending runs as a DataBaseExecutor task rather than on the caller's thread, so this
        // method returns before the message is sent.
        DataBaseExecutor.addTask(new Runnable() {
            @Override
            public void run() {
                // Read once into a local because onServiceDisconnected can null mSocket between
                // the check and the call; with no bound socket the message is silently discarded.
                ISocketServiceInterface socket = mSocket;
                try {
                    if (socket != null)
                        socket.sendMessage(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                mSocket.disConnectSocket();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Cleared after disconnecting so later sendMessageToServer tasks skip the send call.
            mSocket = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            mSocket = ISocketServiceInterface.Stub.asInterface(iBinder);

            try {
                // The listener is added before connectSocket so messages arriving once the socket
                // is up already have a receiver.
                mSocket.addMessageListener(messageListener);
                mSocket.connectSocket();
                Log.v("TAG", "==========================1111");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    public static ISocketMessageListener messageListener = new ISocketMessageListener.Stub() {
        @Override
        public void updateMessageList(SocketMessage message) throws RemoteException {
        }

    };

    public static void openSocket() {
    }
    /************数据库对象**********/
    private void setupDatabase(){
		/* 创建数据库SQLiteOpenHelper的实现 */
        helper = new DaoMaster.DevOpenHelper(this, "contactsInfo", null);
		/* 获取可写的数据库 */
        db = helper.getWritableDatabase();
		/* 通过DaoMaster管理数据库 */
        daoMaster = new DaoMaster(db);
		/* 获取Dao对象管理表 */
        daoSession = daoMaster.newSession();
    }

    /**
     * Null until onCreate has run setupDatabase.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public static final String  SharedPreferences_telpadInfo = "telpadInfo";
}
