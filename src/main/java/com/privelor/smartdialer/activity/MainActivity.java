/*
 * Hosts the app's four tabs in one content frame and keeps a UDP link to a remote dialing device
 * through the MobileIMSDK client. A radio group and helper methods call switchView to change tabs.
 * init must run before any login, because it builds the fragments, the IM listeners and the login
 * progress helper. Login, logout, volume and phone-model messages go out through
 * LocalUDPDataSender, and device messages come back through onReceive. The shared isUse flag is
 * set by login results, status messages and logout, and it decides whether dial requests are
 * passed to the keyboard fragment.
 */
package com.privelor.smartdialer.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.bean.ContactsPhoneBean;
import com.privelor.smartdialer.event.IMClientManager;
import com.privelor.smartdialer.fragment.CallsLogListFragment;
import com.privelor.smartdialer.fragment.ContactsPhoneListFragment;
import com.privelor.smartdialer.fragment.MineFragment;
import com.privelor.smartdialer.server.bean.CallLogEntity;
import com.privelor.smartdialer.server.bean.dao.CallLogEntityDao;
import com.privelor.smartdialer.service.AlarmFakeService;
import com.privelor.smartdialer.service.PhoneService;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.socket.common.Custom;
import com.privelor.smartdialer.socket.common.Util;
import com.privelor.smartdialer.utils.BadgeUtil;
import com.privelor.smartdialer.utils.DialogUtil;
import com.privelor.smartdialer.utils.JsonUitl;
import com.privelor.smartdialer.utils.SpUtil;
import com.privelor.smartdialer.utils.StringUtil;
import com.privelor.smartdialer.utils.SystemUtil;
import com.privelor.smartdialer.utils.ToastUtil;
import com.privelor.smartdialer.view.CustomAlertDialog;
import com.privelor.smartdialer.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.conf.ConfigEntity;
import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;
import net.openmob.mobileimsdk.android.core.LocalUDPSocketProvider;

/**
 * Marks the class as using Jelly Bean APIs, such as Notification.Builder.build() in init, so lint
 * does not flag them.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MainActivity extends BaseFragmentActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long lastExitTime = 0;
    private KeyboardDial keyboard_dial;

    /**
     * Tab indexes into list_Fragments; they hold only because init adds the fragments in this same
     * order.
     */
    public static final int FRAGMENT_KEYBOARD = 0;
    public static final int FRAGMENT_CALL_LOG = 1;
    public static final int FRAGMENT_CONTACTS = 2;
    public static final int FRAGMENT_FAVORITES = 3;
    private List<Fragment> list_Fragments = new ArrayList<Fragment>();
    /**
     * -1 means no fragment is shown yet; switchView uses this to skip repeat switches and to keep
     * the first switch off the back stack.
     */
    private int current_Fragment = -1;
    /**
     * Last index passed to switchView, which onResume shows again.
     */
    public int requestedFragment = FRAGMENT_KEYBOARD;

    private RadioGroup radiogroup_Actions;
    private CallsLogListFragment fragment_call_log;
    private ContactsPhoneListFragment contacts;
    private MineFragment fragment_mine;
    private String keyView;
    private Intent mPhoneService;
    private Intent mAlarmService;
    LinearLayout view_id, view_id_two;
    SeekBar sk_bar;
    int progress = 30;
    /**
     * Volume level 0..2, matching the slider maximum set in init; static, so it is shared by every
     * instance and set both by the slider and by device replies.
     */
    public static int LASTSOUND = 1;
    /**
     * Both are created by initForLogin during init; doLoginImpl dereferences them, so no login may
     * start before init.
     */
    private OnLoginProgress onLoginProgress = null;
    private Observer onLoginSuccessObserver = null;
    public static final String mBroadcastIp = "255.255.255.255";
    /**
     * True when the device link counts as usable: set after login data is sent or on status "1",
     * cleared on network error, any other status, a failed send or logout.
     */
    private boolean isUse = false;
    /**
     * Static, so the callback stays referenced beyond this activity until setmCallBack replaces
     * it.
     */
    private static ServerBack serverBack;
    /**
     * Built in init and used only in onResume to reset the launcher badge count.
     */
    Notification notification;

    /**
     * Callbacks for connecting, querying and closing the server; an implementation is registered
     * through setmCallBack.
     */
    public interface ServerBack {
        public void setConnectServer();

        public boolean isServerCloses();

        public void isClosesServer();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        SocketMessage sMessage = intent.getParcelableExtra(Custom.MSGKEY);
        int type = sMessage.getType();
        switch (type) {
            case Custom.NOTIFICATION_MSG_NETWORK_ERROR:// 设备下线
                // Losing the device marks the link unusable and offers the Retry dialog.
                isUse = false;
                onTimeout();
                break;
            case Custom.NOTIFICATION_MSG_TELPAD_STATUS:
                // Only the message "1" marks the link usable; "2" and every other value clear it.
                if (sMessage.getMessage().equals("1")) {
                    isUse = true;
                } else {
                    if (sMessage.getMessage().equals("2")) {
                        isUse = false;
                    } else {
                        isUse = false;
                    }
                }
                break;
            case Custom.NOTIFICATION_MSG_TELPAD_VOLUME:// 返回设置音量
                // Integer.valueOf throws on a non-numeric message. If the level differs from the
                // slider position, setProgress fires onProgressChanged, which also sends the level
                // back to the device.
                LASTSOUND = Integer.valueOf(sMessage.getMessage());
                setSeekBarBG(LASTSOUND);
                break;
            case Custom.NOTIFICATION_MSG_CALL_LOG:// 通话记录

                if (!TextUtils.isEmpty(sMessage.getMessage())) {
                    // StringUtil.addCallLog looks up a display name for the number; an empty
                    // result falls back to the number itself.
                    CallLogEntity mCallLogEntity = (CallLogEntity) JsonUitl.stringToObject(sMessage.getMessage(), CallLogEntity.class);
                    String name = StringUtil.addCallLog(this, mCallLogEntity.getNumber());
                    if (TextUtils.isEmpty(name)) {
                        name = mCallLogEntity.getNumber();
                    }
                    // Only a real name, one that differs from the number, triggers a search of the
                    // cached contacts for an entry with that exact name. That entry's name and
                    // number are then copied in, and since the loop does not break, the last match
                    // wins. Example: 5551234 resolves to Ann, and the contact Ann is stored as
                    // 555-1234, so the saved number becomes 555-1234.
                    if (!mCallLogEntity.getNumber().equals(name)) {
                        mCallLogEntity.setName(name);
                        List<ContactsPhoneBean> mList = BaseApplication.myApplication.getConnectData();
                        if (mList.size() > 0) {
                            for (ContactsPhoneBean bean : mList) {
                                if (bean != null) {
                                    if (mCallLogEntity.getName().equals(bean.getName())) {
                                        mCallLogEntity.setName(bean.getName());
                                        mCallLogEntity.setNumber(bean.getNumber());

                                    }
                                }
                            }
                        }
                    }

                    // greenDAO inserts the row without writing the generated key back into the
                    // entity. The notification is then cleared and the call log list reloaded,
                    // which relies on init having created fragment_call_log.
                    dao.insertWithoutSettingPk(mCallLogEntity);
                    DialogUtil.cleanNotifyMessage(this);
                    fragment_call_log.refreshView();
                }
                break;
            case Custom.NOTIFICATION_MSG_CALL_SHOCK:// 来电

                // Incoming call numbers that are null, empty or the literal "unknown" are dropped;
                // any other number opens the incoming-call view.
                if (sMessage.getMessage() != null) {
                    if (!(sMessage.getMessage().equals(""))) {
                        if (!(sMessage.getMessage().equals("unknown"))) {
                            openCallIn(sMessage.getMessage());

                        }
                    }
                }
                break;

            case Custom.NOTIFICATION_MSG_TXT_TELPAD:
                // A text message from the device closes any alert dialog on screen, such as the
                // no-connection dialog.
                if (CustomAlertDialog.isShow()) {
                    CustomAlertDialog.dismissDialog();
                }
                break;
        }
    }

    /**
     * Shows at most one no-connection dialog at a time, because isShow is checked first. Retry
     * runs doLogin again, and either button closes the dialog.
     */
    private void onTimeout() {
        if (!CustomAlertDialog.isShow()) {
            CustomAlertDialog.showDialog(this, "No connection to TELPAD", "\t\tPlease check if TELPAD and mobile phone is connected in same router or if the IP of TELPAD has been changed.\n", "Retry", "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            doLogin();
                            break;
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Resolved when the activity object is constructed, before onCreate, so the application's DAO
     * session must already exist then.
     */
    private CallLogEntityDao dao = BaseApplication.getBaseApplication().getDaoSession().getCallLogEntityDao();

    @Override
    protected int getContentViewId() {
        // Resets the shown index so the next switchView is treated as the first one and stays off
        // the back stack.
        current_Fragment = -1;
        return R.layout.activity_main;
    }

    @Override
    protected void findViews() {
        radiogroup_Actions = (RadioGroup) findViewById(R.id.radiogroup_actions);
        view_id = (LinearLayout) findViewById(R.id.view_id);
        view_id_two = (LinearLayout) findViewById(R.id.view_id_two);
        sk_bar = (SeekBar) findViewById(R.id.sk_bar);
        isServiceWork(this, "com.privelor.wifidialer.service.ExampleService");
        checkCameraHardware(this);
    }

    @Override
    protected void init() {

        // A maximum of 2 gives three levels, 0, 1 and 2, one per progress drawable in
        // setSeekBarBG.
        sk_bar.setMax(2);

        sk_bar.setProgress(LASTSOUND);
        fragment_call_log = new CallsLogListFragment();
        keyboard_dial = new KeyboardDial();
        contacts = new ContactsPhoneListFragment();
        fragment_mine = new MineFragment();
        // The add order fixes the FRAGMENT_* indexes.
        list_Fragments.add(keyboard_dial);
        list_Fragments.add(fragment_call_log);
        list_Fragments.add(contacts);
        list_Fragments.add(fragment_mine);
        // Trace: from -1, contacts (2) is committed with no back-stack entry. Keyboard (0) then
        // replaces it and pushes an entry named "0", so keyboard is what shows first.
        switchView(MainActivity.FRAGMENT_CONTACTS);
        switchView(MainActivity.FRAGMENT_KEYBOARD);
        // If the radio listener is already attached, this calls switchView(FRAGMENT_KEYBOARD)
        // again, which returns at once because that index is current.
        radiogroup_Actions.check(R.id.main_radio_keyboard);
        mPhoneService = new Intent(this, PhoneService.class);
        startService(mPhoneService);
        sk_bar.setOnSeekBarChangeListener(this);
        // The SDK is initialised before the login observer is built and before the listeners are
        // handed this activity as their GUI.
        IMClientManager.getInstance(this).initMobileIMSDK();
        initForLogin();
        IMClientManager.getInstance(this).getTransDataListener().setMainGUI(this);
        IMClientManager.getInstance(this).getBaseEventListener().setMainGUI(this);
        IMClientManager.getInstance(this).getMessageQoSListener().setMainGUI(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this).setContentTitle("SmartDialer").setContentText("new messages").setSmallIcon(R.drawable.app_logo);
        notification = builder.build();
        // The alarm service intent is kept so onDestroy can stop it.
        startServiceAlarmService();
    }
    private void startServiceAlarmService() {
        mAlarmService = new Intent(getApplicationContext(), AlarmFakeService.class);
        mAlarmService.setPackage("com.privelor.smartdialer.service");
        startService(mAlarmService);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the pending notification and resets the launcher badge to zero, then shows the
        // last requested tab again. switchView does nothing if that tab is already shown.
        DialogUtil.cleanNotifyMessage(this);
        if (notification != null)
            BadgeUtil.setBadgeCount(notification, MainActivity.this, 0);
        switchView(requestedFragment);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release and stopping the services, the logout task is queued and System.exit(0)
        // ends the process. The exit runs only if the alarm service intent exists, which init
        // always sets.
        IMClientManager.getInstance(this).release();
        if (mPhoneService != null) {
            stopService(mPhoneService);
        }
        if (mAlarmService != null) {
            stopService(mAlarmService);
            doLogout();
            System.exit(0);
        }
    }

    /**
     * Compares the class names of up to 40 running services with serviceName; an empty list gives
     * false.
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(40);
        if (myList.size() > 0) {

            for (int i = 0; i < myList.size(); i++) {
                String mName = myList.get(i).service.getClassName();
                if (mName.equals(serviceName)) {
                    isWork = true;
                    break;
                }
            }
            return isWork;
        } else {
            return false;
        }
    }

    /**
     * Maps each radio button id to its tab index, so a user tap and a programmatic check() both go
     * through switchView.
     */
    protected void widgetListener() {
        radiogroup_Actions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.main_radio_keyboard:
                        switchView(FRAGMENT_KEYBOARD);
                        break;
                    case R.id.main_radio_call_log:
                        switchView(FRAGMENT_CALL_LOG);
                        break;
                    case R.id.main_radio_contacts:
                        switchView(FRAGMENT_CONTACTS);
                        break;
                    case R.id.main_radio_favorites:
                        switchView(FRAGMENT_FAVORITES);
                        break;
                }
            }
        });
    }

    /**
     * 切换显示Fragment
     *
     * @param position 切换至编号
     */
    public void switchView(int position) {
        // Recorded before the same-index check, so onResume restores this index even when the
        // switch is skipped.
        requestedFragment = position;
        System.out.println("========================q1position:" + position);
        try {
            if (current_Fragment == position) {// 防止重复切换同一个view
                return;
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.content_frame, list_Fragments.get(position));
            // For every switch after the first, popBackStack with flags 0 removes the entries
            // above the newest one named by this index, if such an entry exists. This transaction
            // is then pushed under the same name, and both steps are queued in order. Example:
            // stack ["0"], switch to 1 gives ["0","1"], then switch back to 0 pops to ["0"] and
            // pushes, giving ["0","0"].
            if (current_Fragment != -1) {
                getSupportFragmentManager().popBackStack("" + position, 0);
                transaction.addToBackStack("" + position);
            }
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // the state is saved, for example when called from onActivityResult before onResume.
            transaction.commitAllowingStateLoss();
            current_Fragment = position;
        } catch (Exception e) {
            System.out.println("========================q2position:" + position);
            e.printStackTrace();
        }
        System.out.println("========================q3position:" + position);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back event, down and up, is consumed here, so fragments and the back stack never
        // see it. A first press, or one more than 2000 ms after the last hint, shows the hint. A
        // second press within 2000 ms logs out and ends the process. Example: a hint at 10000 ms
        // and a press at 11500 ms gives 1500, which is within 2000, so the app exits.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if ((System.currentTimeMillis() - lastExitTime) > 2000) {
                    ToastUtil.showToast(this, getString(R.string.hint_exit_application));
                    lastExitTime = System.currentTimeMillis();
                } else {
                    doLogout();
                    finish();
                    System.exit(0);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * true shows the second layout and hides the first; false does the reverse.
     */
    public void setViewVisibility(boolean callView) {
        if (callView) {
            view_id.setVisibility(View.GONE);
            view_id_two.setVisibility(View.VISIBLE);
        } else {
            view_id.setVisibility(View.VISIBLE);
            view_id_two.setVisibility(View.GONE);
        }
    }

    /**
     * Levels 0, 1 and 2 map to po_seekbar3, po_seekbar2 and po_seekbar respectively.
     */
    private void setSeekBarBG(int setSeek) {
        Drawable sd = null;
        sk_bar.setProgress(setSeek);
        if (setSeek == 0)
            sd = getResources().getDrawable(R.drawable.po_seekbar3);
        else if (setSeek == 1)
            sd = getResources().getDrawable(R.drawable.po_seekbar2);
        else if (setSeek == 2)
            sd = getResources().getDrawable(R.drawable.po_seekbar);
        // The old drawable's bounds are copied onto the new one so it draws at the same size
        // straight away, without waiting for a layout pass.
        Rect rect = sk_bar.getProgressDrawable().getBounds();
        sk_bar.setProgressDrawable(sd);
        sk_bar.getProgressDrawable().setBounds(rect);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Runs for user drags and for programmatic setProgress changes alike, and each call sends the
     * new level to the device.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LASTSOUND = progress;
        sk_bar.setProgress(LASTSOUND);
        setSeekBarBG(LASTSOUND);
        sendSeekData();
    }

    /**
     * The level goes out as a decimal string in a MSG_TYPE_VOLUM SocketMessage, serialised to JSON
     * and sent off the main thread.
     */
    private void sendSeekData() {
        SocketMessage message = new SocketMessage();
        message.setType(Custom.MSG_TYPE_VOLUM);
        message.setMessage(LASTSOUND + "");
        String data = JsonUitl.objectToString(message);
        new LocalUDPDataSender.SendCommonDataAsync(MainActivity.this, data, 0).execute();
    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * REQUEST_CODE_SCAN matches the request code; the other codes here are compared with the
     * child's result code.
     */
    private static final int REQUEST_CODE_SCAN = 0;
    private static final int REQUEST_CODE_CALL_CONTACTS = 111;
    private static final int REQUEST_CODE_CALL_IN_CONTACTS = 113;
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result saves its decoded text as the device IP. Login is skipped when the text
        // equals the literal that doLogin falls back to when no IP is stored.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String serverIP = data.getStringExtra(DECODED_CONTENT_KEY);
                Bitmap parcelableExtra = data.getParcelableExtra(DECODED_BITMAP_KEY);
                Log.e(TAG, "serverIP====================" + serverIP);
                SpUtil.putSPValue(BaseApplication.getBaseApplication(), BaseApplication.SharedPreferences_telpadInfo, Context.MODE_PRIVATE, "ip", serverIP);
                if (!serverIP.equals("192.168.9.999")) {
                    login();
                }
            }
        } else if (resultCode == REQUEST_CODE_CALL_CONTACTS) {
            // Result 111 carries the chosen contact. It dials from the keyboard tab only while the
            // link is usable; otherwise it shows a failure toast.
            if (isUse) {
                switchView(MainActivity.FRAGMENT_KEYBOARD);
                radiogroup_Actions.check(R.id.main_radio_keyboard);
                String number = data.getStringExtra("dial_number");
                String number_name = data.getStringExtra("dial_number_name");
                System.out.println("===============number:" + number + ":dial_number_name" + number_name);
                ContactsPhoneBean bean = (ContactsPhoneBean) data.getSerializableExtra("bean");
                keyboard_dial.goNumber(number, number_name, bean);
            } else {
                ToastUtil.showToast(this, "operation failed !");
            }
        } else if (resultCode == REQUEST_CODE_CALL_IN_CONTACTS) {

        } else if (resultCode == 9) {
            // Result 9 carries a typed address, saved only when non-empty, and login follows
            // unless it equals the same fallback literal.
            String ipAddress = data.getStringExtra("ip_address");
            if (!TextUtils.isEmpty(ipAddress)) {
                SpUtil.putSPValue(BaseApplication.getBaseApplication(), BaseApplication.SharedPreferences_telpadInfo, Context.MODE_PRIVATE, "ip", ipAddress);
            }
            if (!ipAddress.equals("192.168.9.999")) {
                login();
            }
        }
    }

    /**
     * Switches tab and checks the matching radio button so the tab bar stays in step.
     */
    public void setSwitchView() {
        switchView(MainActivity.FRAGMENT_CONTACTS);
        radiogroup_Actions.check(R.id.main_radio_contacts);
    }

    public void setCallView() {
        switchView(MainActivity.FRAGMENT_KEYBOARD);
        radiogroup_Actions.check(R.id.main_radio_keyboard);
    }

    public static void setmCallBack(ServerBack mCallBack) {
        serverBack = mCallBack;
    }

    /**
     * Sends logout off the main thread; code stays -1 if the send throws. The link is marked
     * unusable whatever the outcome, and a non-zero code is shown in a toast.
     */
    private void doLogout() {
        // 提交异步处理
        new AsyncTask<Object, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                int code = -1;
                try {
                    code = LocalUDPDataSender.getInstance(context).sendLoginout();
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
                return code;
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (code == 0) {
                    isUse = false;
                    Log.d(TAG, "注销登陆请求已完成！");
                } else {
                    isUse = false;
                    Toast.makeText(getApplicationContext(), "注销登陆请求发送失败。错误码是：" + code + "！", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Returns false exactly when the SDK reports -1 as the current user id.
     */
    public boolean isConnect() {
        int myid = ClientCoreSDK.getInstance().getCurrentUserId();
        Log.e(TAG, "===================myid" + myid);
        if (myid == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Dialling happens only while the link is usable; the keyboard tab gets the number and name
     * with a null contact bean.
     */
    public void CallNumber(String number, String name) {

        System.out.println("=================================isUse:" + isUse);
        if (isUse) {
            switchView(MainActivity.FRAGMENT_KEYBOARD);
            radiogroup_Actions.check(R.id.main_radio_keyboard);
            keyboard_dial.goNumber(number, name, null);
        } else {
            ToastUtil.showToast(this, "operation failed !");
        }

    }

    /**
     * Only acts when another tab is current. If the keyboard tab is already shown, the number is
     * not passed on from here.
     */
    public void openCallIn(String number) {
        if (current_Fragment != FRAGMENT_KEYBOARD) {
            switchView(MainActivity.FRAGMENT_KEYBOARD);
            radiogroup_Actions.check(R.id.main_radio_keyboard);
            keyboard_dial.openCallIn(number);
        }
    }

    /**
     * Builds the progress helper and the observer that doLoginImpl registers with the IM event
     * listener for each login attempt.
     */
    private void initForLogin() {
        this.onLoginProgress = new OnLoginProgress(this);
        this.onLoginSuccessObserver = new Observer() {
            public void update(Observable o, Object arg) {
                onLoginProgress.showProgressing(false);
                // The observer expects an Integer result code; code 0 closes the alert, then
                // reports the phone model, checks for an update and fetches the device name.
                int code = ((Integer) arg).intValue();
                if (code == 0) {
                    CustomAlertDialog.dismissDialog();
                    sendPhoneModel();
                    checkUpdateApp();
                    Util.getTelpadName(MainActivity.this);
                } else {
                    new AlertDialog.Builder(MainActivity.this).setTitle("Reminder").setMessage("Sorry，Landing error, error code=" + code).setPositiveButton("ok", null).show();
                }
            }
        };

    }

    private void doLogin() {
        // Nothing happens without an available network; CheckNetworkState shows its own dialog in
        // that case.
        if (CheckNetworkState()) {
            // The saved IP falls back to a fixed literal, and the port is always 26386.
            String serverIP = SpUtil.getSPValue(BaseApplication.getBaseApplication(), BaseApplication.SharedPreferences_telpadInfo, Context.MODE_PRIVATE, "ip", "192.168.9.999");
            Log.e("123", "-------->IP" + serverIP);
            String serverPort = "26386";
            // Since the port is constant, only a blank or whitespace-only IP reaches the toast
            // branch.
            if (serverIP.trim().length() > 0 && serverPort.trim().length() > 0) {
                // The current local UDP socket is closed before the static server address and port
                // in ConfigEntity are replaced.
                LocalUDPSocketProvider.getInstance().closeLocalUDPSocket();
                ConfigEntity.serverIP = serverIP.trim();
                try {
                    ConfigEntity.serverUDPPort = Integer.parseInt(serverPort.trim());
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Please enter a valid port number！", Toast.LENGTH_SHORT).show();
                    return;
                }
                doLoginImpl();
            } else {
                Toast.makeText(getApplicationContext(), "Make sure that the server address and port number are not empty！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the progress dialog and starts its 6-second timeout, then registers the login observer
     * and sends the device UUID with a fixed string.
     */
    private void doLoginImpl() {
        this.onLoginProgress.showProgressing(true);
        IMClientManager.getInstance(this).getBaseEventListener().setLoginOkForLaunchObserver(this.onLoginSuccessObserver);
        String mac = SystemUtil.getMacAddress();
        String mUUID = SystemUtil.getUUID();
        System.out.println("===========mac:" + mac);
        new LocalUDPDataSender.SendLoginDataAsync(this, mUUID, "88888888") {
            @Override
            protected void fireAfterSendLogin(int code) {
                if (code == 0) {
                    Log.d(TAG, "登陆信息已成功发出！");
                    isUse = true;
                } else {
                    onTimeout();
                    isUse = false;
                    onLoginProgress.showProgressing(false);
                }

            }
        }.execute();
    }

    // 检测网络状态
    private boolean CheckNetworkState() {
        // A network counts only if an active one exists and reports isAvailable. Otherwise a
        // dialog offers the Wi-Fi settings screen.
        boolean flag = false;
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
        Log.e("123", "CheckNetworkState---flag=" + flag);
        if (!flag) {
            CustomAlertDialog.showDialog(this, "Network not available", "Current network is not available, set it?", "Setting", "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                            break;
                    }
                    dialog.dismiss();
                }
            });
        }
        return flag;
    }

    public void login() {
        doLogin();

    }

    /**
     * Passes the installed versionName and the Play Store details page for this package to
     * CheckVersionAsyncTask; a missing package is only printed.
     */
    private void checkUpdateApp() {
        try {
            String packageName = getPackageName();
            String mUrl = "https://play.google.com/store/apps/details?id=" + packageName;
            final PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            new CheckVersionAsyncTask(MainActivity.this, info.versionName).execute(mUrl);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the device declares a camera feature.
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Owns a non-cancelable progress dialog and a timeout. showProgressing(true) shows the dialog
     * and restarts the timer, false cancels the timer and hides the dialog, and expiry opens the
     * retry dialog.
     */
    private class OnLoginProgress {
        /**
         * Timeout in milliseconds before the retry dialog appears.
         */
        private static final int RETRY_DELAY = 6000;//6s
        private Handler handler = null;
        private Runnable runnable = null;
        private Observer retryObserver = null;
        public CustomDialog progressDialog = null;
        private Activity parentActivity = null;

        public OnLoginProgress(Activity parentActivity) {
            this.parentActivity = parentActivity;
            init();
        }

        /**
         * Any existing dialog is dismissed and dropped before a new one is built, so two progress
         * dialogs never coexist.
         */
        private void init() {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }

            progressDialog = new CustomDialog(MainActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setProgress("please wait a moment...");

            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    onTimeout();
                }
            };
        }

        /**
         * Unlike the outer onTimeout, Cancel here also hides the progress dialog. Retry calls
         * doLogin, which restarts the timer when the network is available.
         */
        private void onTimeout() {
            if (!CustomAlertDialog.isShow()) {
                CustomAlertDialog.showDialog(MainActivity.this, "No connection to TELPAD", "\t\tPlease check if TELPAD and mobile phone is connected in same router or if the IP of TELPAD has been changed.\n", "Retry", "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                doLogin();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                showProgressing(false);
                                break;
                        }
                        dialog.dismiss();
                    }
                });
            }
        }

        public void showProgressing(boolean show) {
            if (show) {
                showLoginProgressGUI(true);

                // if this time out times over, show retry dialog
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, RETRY_DELAY);
            }
            // make this progress bar disappear quickly
            else {
                handler.removeCallbacks(runnable);
                showLoginProgressGUI(false);
            }
        }

        private void showLoginProgressGUI(boolean show) {
            if (show) {
                try {
                    // Skips showing while the activity finishes; a BadTokenException from a window
                    // that is no longer valid is logged rather than thrown.
                    if (this.parentActivity != null && !(this.parentActivity.isFinishing())) {
                        progressDialog.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } else {
                if (this.parentActivity != null && !(this.parentActivity.isFinishing())) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Closes the shared alert dialog only if one is on screen.
     */
    public void dismissAlertDialog() {
        if (CustomAlertDialog.isShow()) {
            CustomAlertDialog.dismissDialog();
        }
    }

    /**
     * Shows the message with one R.string.enter button, and any click closes the dialog.
     */
    public void showConnectMessage(Context con, String sMessage) {
        CustomAlertDialog.showDialog(con, sMessage, con.getString(R.string.enter), null, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Sent after a successful login as "<uuid>_<model>", using "admin" when Build.MODEL is null;
     * the send result is only logged.
     */
    protected void sendPhoneModel() {
        String mtype = Build.MODEL;
        String mUUID = SystemUtil.getUUID();
        if (mtype == null) {
            mtype = "admin";
        }
        SocketMessage message = new SocketMessage();
        message.setMessage(mUUID + "_" + mtype);
        message.setType(Custom.SEND_SERVER_MSG_MODEL_PHONE);
        String data = JsonUitl.objectToString(message);
        new LocalUDPDataSender.SendCommonDataAsync(context, data, 0) {
            @Override
            protected void onPostExecute(Integer code) {
                if (code == 0) {
                    Log.v("TAG", "======================MODEL数据已成功发出！");
                } else {
                    Log.v("TAG", "======================MODEL数据发送失败。错误码是：" + code + "！");
                }
            }
        }.execute();
    }

}
