/*
 * Holds the process-wide application instance, which opens the greenDAO database and loads the
 * device's callable contacts into a shared in-memory list when the app starts. onCreate must run
 * first: it publishes the static instance, creates the DAO session that other screens read, and
 * starts an asynchronous contacts query. That query's handler removes duplicate rows and sorts
 * them before copying them into the list that getConnectData returns. Socket traffic goes through
 * a bound PhoneService: openSocket binds it, the static connection stores the remote interface in
 * mSocket and registers the listener, and sendMessageToServer sends on an executor thread only
 * while that interface is set.
 */
package com.privelor.smartdialer.activity;

import android.app.Application;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.privelor.smartdialer.bean.ContactsPhoneBean;
import com.privelor.smartdialer.executor.DataBaseExecutor;
import com.privelor.smartdialer.server.bean.dao.DaoMaster;
import com.privelor.smartdialer.server.bean.dao.DaoSession;
import com.privelor.smartdialer.service.PhoneService;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.socket.impl.ISocketMessageListener;
import com.privelor.smartdialer.socket.impl.ISocketServiceInterface;
import com.privelor.smartdialer.utils.connects.ContactsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类描述： Application级的操作 单例模式 程序运行期间单例存在
 */

public class BaseApplication extends Application {
    public static final String SharedPreferences_telpadInfo = "telpadInfo";
    /**
     * Contact snapshot handed out by getConnectData; setConnectData and updateConnectData refill
     * this same list object, so callers holding the reference see the new contents.
     */
    List<ContactsPhoneBean> mList = new ArrayList<>();
    /**
     * Null until onCreate runs; getBaseApplication and openSocket depend on it being set.
     */
    public static BaseApplication myApplication = null;
    public DaoSession daoSession;
    public SQLiteDatabase db;
    public DaoMaster daoMaster;
    public DaoMaster.DevOpenHelper helper;
    private MyQueryHandler myQueryHandler;
    /**
     * Working list filled by the query handler before its contents are copied into mList.
     */
    private List<ContactsPhoneBean> mDataList = new ArrayList<>();

    public static BaseApplication getBaseApplication() {
        return myApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before the database and query are set up, so code reached from them can
        // already use getBaseApplication.
        myApplication = this;
        setupDatabase();
        // AsyncQueryHandler runs the query on a worker thread and calls onQueryComplete back on
        // the thread that created it, here the main thread.
        myQueryHandler = new MyQueryHandler(myApplication.getContentResolver());
        // Token 0, no cookie, no selection, ordered by the primary sort key; mList stays empty
        // until the callback arrives.
        myQueryHandler.startQuery(0, null, ContactsUtils.Phone.CONTENT_CALLABLES_URI,
                ContactsUtils.Phone.PROJECTION_PRIMARY, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY);
    }


    /**
     * 远程服务回调实现类
     */
    public static ISocketMessageListener messageListener = new ISocketMessageListener.Stub() {

        @Override
        public void updateMessageList(SocketMessage msg) throws RemoteException {
        }
    };


    public void initServer() {
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * BIND_AUTO_CREATE starts PhoneService if needed; the result arrives later in
     * serviceConnection, so mSocket stays null until then.
     */
    public static void openSocket() {
        myApplication.bindService(new Intent(myApplication, PhoneService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void discoverService() {

    }

    public static ServiceConnection serviceConnection     = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Turns the raw binder into the AIDL interface used by every later socket call.
            mSocket = ISocketServiceInterface.Stub.asInterface(service);

            try {

                // The listener is registered before connectSocket, so it is already in place when
                // the connection starts.
                mSocket.addMessageListener(messageListener);
                mSocket.connectSocket();
                Log.v("TAG","==========================1111");
            } catch (RemoteException mE) {
                mE.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            try {

                // Asks the service to disconnect; a RemoteException is only printed and the
                // reference is still cleared below.
                mSocket.disConnectSocket();
            } catch (RemoteException mE) {
                mE.printStackTrace();
            }
            // With mSocket null, sendMessageToServer skips sending until the service is bound
            // again.
            mSocket = null;
        }
    };


    //远程服务接口
    public static volatile ISocketServiceInterface mSocket = null;

    /**
     * 发送消息至服务器
     */
    public void sendMessageToServer(final SocketMessage msg) {

        // The binder call is queued on DataBaseExecutor, so it does not run on the calling thread.
        DataBaseExecutor.addTask(new Runnable() {

            @Override
            public void run() {
                // A local copy of the volatile field keeps the null check and the call on the same
                // reference, even if onServiceDisconnected clears mSocket in between.
                ISocketServiceInterface socket = mSocket;
                try {
                    // Runs on the executor thread; with no bound service the message is dropped,
                    // and a RemoteException is only printed. The message is not resent.
                    if (socket != null)
                        socket.sendMessage(msg);
                } catch (RemoteException mE) {
                    mE.printStackTrace();
                }
            }
        });

    }


    /**
     * 初始化GreenDao，这个方法中会创建对应的数据库，并初始化GreenDao
     */
    private void setupDatabase() {
        //创建数据库
         helper = new DaoMaster.DevOpenHelper(this, "contactsInfo", null);
        //获取可写数据库
         db = helper.getWritableDatabase();
        //获取数据库对象
         daoMaster = new DaoMaster(db);
        //获取Dao对象管理者
         daoSession = daoMaster.newSession();
    }



    public DaoSession getDaoSession() {
        return daoSession;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * A null list throws NullPointerException at size(); an empty list clears mList, and a
     * non-empty one replaces its contents.
     */
    public void setConnectData(List<ContactsPhoneBean> mDatalist) {
        if (mDatalist.size() > 0) {
            mList.clear();
            mList.addAll(mDatalist);
        } else {
            mList.clear();
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller alter the shared
     * snapshot.
     */
    public List<ContactsPhoneBean> getConnectData() {

        return mList;
    }

    private class MyQueryHandler extends AsyncQueryHandler {

        public MyQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // An empty or null result leaves mList as it was; only a cursor with rows replaces it.
            if (cursor != null && cursor.getCount() > 0) {

                // Cleared first so that a repeated query does not add to earlier results.
                mDataList.clear();
                while (cursor.moveToNext()) {
                    ContactsPhoneBean bean = ContactsPhoneBean.getBeanFromCursor(cursor);
                    // Duplicates are detected through ContactsPhoneBean.equals, so equal rows are
                    // kept only once.
                    if (!mDataList.contains(bean)) {
                        mDataList.add(bean);
                    }
                    // Sorting runs after each row is read; the final order is ContactsPhoneBean's
                    // natural ordering.
                    Collections.sort(mDataList);
                }
                cursor.close();
                updateConnectData(mDataList);
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }
        /**
         * Unlike setConnectData, an empty list is ignored here, so a query that yields nothing
         * never wipes the snapshot.
         */
        public void updateConnectData (List<ContactsPhoneBean> mData){

            if (mData.size() > 0) {

                mList.clear();
                mList.addAll(mData);
            }
        }
}
