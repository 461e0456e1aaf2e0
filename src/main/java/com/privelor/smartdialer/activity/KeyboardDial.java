/*
 * A dial-pad fragment that controls a remote phone device by exchanging SocketMessage objects with
 * it. Key presses play a local DTMF tone and then either build up the number or, during a call,
 * send each digit to the device; the call, answer, hang-up and mute buttons send JSON messages
 * through LocalUDPDataSender. Replies arrive in onReceive, which updates the call-state flags
 * (opencall, isCallin, editopencall, isCallNumber) and switches which views are visible. After
 * each reply, keypadAble makes the digit keys follow editopencall. A one-second Timer checks
 * MainActivity.isConnect() on every third tick, and MyHandle applies the result on the UI thread.
 * An incoming call loops a ringtone that depends on bell and on the screen state.
 */
package com.privelor.smartdialer.activity;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.bean.ContactsPhoneBean;
import com.privelor.smartdialer.executor.DataBaseExecutor;
import com.privelor.smartdialer.fragment.BaseFragment;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.socket.common.Custom;
import com.privelor.smartdialer.utils.BitmapHelp;
import com.privelor.smartdialer.utils.IntentUtil;
import com.privelor.smartdialer.utils.IpAddressEdit;
import com.privelor.smartdialer.utils.JsonUitl;
import com.privelor.smartdialer.utils.ScreenListener;
import com.privelor.smartdialer.utils.SpUtil;
import com.privelor.smartdialer.utils.StringUtil;
import com.privelor.smartdialer.utils.SystemUtil;
import com.privelor.smartdialer.utils.ToastUtil;
import com.privelor.smartdialer.utils.connects.ContactsUtils;
import com.privelor.smartdialer.view.CircleImageView;
import com.karics.library.zxing.android.CaptureActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

/**
 * Fragment logic that calls back into MainActivity for login, connection checks, dialogs and view
 * visibility, so it assumes getActivity() is a MainActivity.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class KeyboardDial extends BaseFragment implements OnClickListener,
		TextWatcher {
	/**
	 * Length of each key-press tone, in milliseconds, passed to ToneGenerator.startTone.
	 */
	private static final int DTMF_DURATION_MS = 120;
	private View mView;
	Chronometer chronometer;
	private View mFragmentView;
	private Button btn_call, btn_call_in, btn_call_in_hold_down;
	private Button btn_call_in_three;
	private EditText editText_num;
	private ImageView btn_one, btn_two, btn_three, btn_four, btn_five,
			btn_six, btn_seven, btn_eight, btn_nine, btn_star, btn_zero,
			btn_jing, phone_add, bt_del;
	/**
	 * Lock held by init, playTone and onDestroy so that creating, using and releasing
	 * mToneGenerator never overlap.
	 */
	private Object mToneGeneratorLock = new Object();
	/**
	 * Written only by startChronometer, to match whether the chronometer is running.
	 */
	private boolean openclock = false;//计时器
	/**
	 * True while a call view is open, including while an incoming call rings. Decides whether
	 * digits are sent to the device as MSG_TYPE_INPUT_NUM and which layout onTextChanged shows.
	 */
	private boolean opencall = false;//打电话中
	/**
	 * Gates all of onClick; while false, every click only shows a toast. Set true on connect
	 * success, a missed call, idle status and openCallIn; set false on network error, busy or
	 * undocked status, and an empty incoming number.
	 */
	private boolean editopencall = false;//当前可不可以打电话
	/**
	 * Mirrors the polled connection state through MyHandle and is cleared on network error;
	 * onClick uses it only to pick which toast to show when dialing is disabled.
	 */
	public boolean isConnectPid = false;//是否连接
	/**
	 * True from openCallIn until the call is answered, missed, hung up or reset by a status
	 * message. While true, screen events start and stop the ring and typed digits are not shown.
	 */
	public boolean isCallin = false;//是否是sip进情况通知
	private static boolean mDTMFToneEnabled;
	private ToneGenerator mToneGenerator;
	Timer timer = new Timer();
	/**
	 * Countdown used by the timer task. Each tick decrements it, and only when it drops below 0 is
	 * it reset to 2 and the connection checked. Ticks go 2→1→0→-1, so a check runs every third
	 * second, the first about three seconds after init.
	 */
	private int recLen = 2;
	/**
	 * Type of the last message sent by sendPideMessage.
	 */
	private int send_message_Type = 0;
	/**
	 * Content of the last message sent. It is also overwritten with the resolved caller number,
	 * and setOpenCallView shows it as the call's number.
	 */
	private String send_message = "";
	/**
	 * Caller string: the raw "a_b" string stored by openCallIn, or the single number resolved from
	 * NOTIFICATION_MSG_TELPAD_PHONE.
	 */
	private String numMessage = "";
	private MyHandle handles;
	ImageButton ib_sound;
	public static int LASTSOUND = 1;
	/**
	 * Static, so the value persists across fragment instances. It is flipped only when the device
	 * confirms with NOTIFICATION_MSG_TYPE_MUTE, and it is reset to 0 when a call view is torn
	 * down.
	 */
	private static int mute = 0;// 静音状态
	/**
	 * True when the current outgoing call was started from typed digits; it keeps line_one hidden
	 * during that call.
	 */
	boolean isTypedNumber = false;
	/**
	 * Set by goNumber and on an answered incoming call, and cleared on hang-up, miss and status
	 * messages.
	 */
	boolean isCallNumber = false;// 是否是添加的号码的sip来电
	TextView tv_call_name, txt_phone_num, txt_promat, txt_num_prompt,
			txt_prompt;
	ImageView im_callIn, img_connect_nos, tab_img_sao;// 来电联系人头像
	private BitmapUtils mBitmapUtils;
	MainActivity mMainActivity;
	/**
	 * Ringtone player. It is created by startAlarm, released by stopAlarm and null whenever no
	 * ring is playing.
	 */
	MediaPlayer mMediaPlayer;
	/**
	 * Pulsing alpha animation, shared by the answer and hang-up buttons of an incoming call; it is
	 * built in init and started only by setCallInViewAnimation(false).
	 */
	AlphaAnimation alphaAnimation1;
	LinearLayout line_one, line_two, line_three, line_four, qrc_saosao_lin,
			qrc_saosao_lin_edit;
	RelativeLayout line_four_rela;
	/**
	 * Ring switch set by message type 94: 0 silences the incoming-call ring and any other value
	 * lets it play.
	 */
	private int bell = 1;
	private boolean isCain=false;

	/**
	 * Request code used both for the QR scanner and for the IpAddressEdit launches.
	 */
	public static final int REQUEST_CODE_SCAN = 0;
	private TextView txt_edit_ip;

	/**
	 * Inflated without a parent. keypadAble looks the digit keys up again in this view, so it must
	 * be kept.
	 */
	@Override
	protected View getViews() {
		mFragmentView = View.inflate(context, R.layout.fragment_keyboard, null);
		return mFragmentView;
	}

	@Override
	protected void findViews() {
		btn_one = (ImageView) findViewById(R.id.btn_one);
		btn_two = (ImageView) findViewById(R.id.btn_two);
		btn_three = (ImageView) findViewById(R.id.btn_three);
		btn_four = (ImageView) findViewById(R.id.btn_four);
		btn_five = (ImageView) findViewById(R.id.btn_five);
		btn_six = (ImageView) findViewById(R.id.btn_six);
		btn_seven = (ImageView) findViewById(R.id.btn_seven);
		btn_eight = (ImageView) findViewById(R.id.btn_eight);
		btn_nine = (ImageView) findViewById(R.id.btn_nine);
		btn_star = (ImageView) findViewById(R.id.btn_star);
		btn_zero = (ImageView) findViewById(R.id.btn_zero);
		btn_jing = (ImageView) findViewById(R.id.btn_jing);

		btn_call = (Button) findViewById(R.id.btn_call);
		btn_call_in_three = (Button) findViewById(R.id.btn_call_in_three);
		mView = findViewById(R.id.view);
		btn_call_in = (Button) findViewById(R.id.btn_call_in);

		editText_num = (EditText) findViewById(R.id.edit_phone_show);
		bt_del = (ImageView) findViewById(R.id.img_phone_detele);
		phone_add = (ImageView) findViewById(R.id.img_phone_add);

		line_one = (LinearLayout) findViewById(R.id.line_one);
		line_two = (LinearLayout) findViewById(R.id.line_two);
		line_three = (LinearLayout) findViewById(R.id.line_three);
		line_four = (LinearLayout) findViewById(R.id.line_four);

		im_callIn = (CircleImageView) findViewById(R.id.im_callIn);
		tv_call_name = (TextView) findViewById(R.id.tv_call_name);
		chronometer = (Chronometer) findViewById(R.id.chronometer1);
		txt_phone_num = (TextView) findViewById(R.id.txt_phone_num);
		ib_sound = (ImageButton) findViewById(R.id.ib_sound);
		line_four_rela = (RelativeLayout) findViewById(R.id.line_four_rela);
		txt_promat = (TextView) findViewById(R.id.txt_promat);
		txt_num_prompt = (TextView) findViewById(R.id.txt_num_prompt);
		tab_img_sao = (ImageView) findViewById(R.id.tab_img_saosao);
		// The default avatar is set at start so that something shows before any caller lookup
		// replaces it.
		im_callIn.setImageDrawable(getResources().getDrawable(
				R.drawable.dialer_left_user_img_default));

		txt_prompt = (TextView) findViewById(R.id.txt_prompt);
		img_connect_nos = (ImageView) findViewById(R.id.img_connect_nos);
		qrc_saosao_lin = (LinearLayout) findViewById(R.id.qrc_saosao_lin);
		btn_call_in_hold_down = (Button) findViewById(R.id.btn_call_in_hold_down);
		qrc_saosao_lin_edit = (LinearLayout) findViewById(R.id.qrc_saosao_lin_edit);
		txt_edit_ip = (TextView)findViewById(R.id.txt_edit_ip);
		
	}

	@Override
	protected void widgetListener() {
		// The twelve digit keys get this listener here; keypadAble later attaches or removes it
		// according to editopencall.
		btn_one.setOnClickListener(this);
		btn_two.setOnClickListener(this);
		btn_three.setOnClickListener(this);
		btn_four.setOnClickListener(this);
		btn_five.setOnClickListener(this);
		btn_six.setOnClickListener(this);
		btn_seven.setOnClickListener(this);
		btn_eight.setOnClickListener(this);
		btn_nine.setOnClickListener(this);
		btn_star.setOnClickListener(this);
		btn_zero.setOnClickListener(this);
		btn_jing.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		btn_call_in_hold_down.setOnClickListener(this);

		// The system click sound is turned off on the dial keys so that only the DTMF tone from
		// playTone is heard.
		btn_one.setSoundEffectsEnabled(false);
		btn_two.setSoundEffectsEnabled(false);
		btn_three.setSoundEffectsEnabled(false);
		btn_four.setSoundEffectsEnabled(false);
		btn_five.setSoundEffectsEnabled(false);
		btn_six.setSoundEffectsEnabled(false);
		btn_seven.setSoundEffectsEnabled(false);
		btn_eight.setSoundEffectsEnabled(false);
		btn_nine.setSoundEffectsEnabled(false);
		btn_zero.setSoundEffectsEnabled(false);
		btn_jing.setSoundEffectsEnabled(false);
		btn_star.setSoundEffectsEnabled(false);
		bt_del.setOnClickListener(this);
		phone_add.setOnClickListener(this);

		editText_num.setVerticalScrollBarEnabled(true);

		editText_num.addTextChangedListener(this);
		btn_call_in.setOnClickListener(this);
		ib_sound.setOnClickListener(this);
		btn_call_in_three.setOnClickListener(this);
		img_connect_nos.setOnClickListener(this);

		// Tapping the number field hides the soft keyboard, so digits come only from the on-screen
		// keys.
		editText_num.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(editText_num.getWindowToken(),
							0);
				}
			}
		});

		// 长按删除键,调用系统删除按钮事件
		bt_del.setOnLongClickListener(new View.OnLongClickListener() {

			// Selects everything from the start up to the cursor, then sends one DEL, which
			// deletes that whole selection at once. With "12345" and the cursor at the end, the
			// field becomes empty.
			public boolean onLongClick(View v) {
				int end = editText_num.getSelectionEnd();
				editText_num.setSelection(0, end);
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DEL);
				editText_num.onKeyDown(KeyEvent.KEYCODE_DEL, event);
				return true;
			}
		});
		// Opens IpAddressEdit only when StringUtil reports a network; otherwise it shows the
		// update-error toast. The same check guards the four listeners that follow.
		qrc_saosao_lin_edit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(StringUtil.isNetworkAvailable(mMainActivity)){
					Intent intent = new Intent();
					
					intent.setClass(mMainActivity, IpAddressEdit.class);
				
					mMainActivity.startActivityForResult(intent, REQUEST_CODE_SCAN);
					}else{
						ToastUtil.showToast(mMainActivity, getString(R.string.activity_setting_update_error_msg));
						
				    }
			
			}
		});
		txt_edit_ip.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(StringUtil.isNetworkAvailable(mMainActivity)){
					Intent intent = new Intent();
					
					intent.setClass(mMainActivity, IpAddressEdit.class);
				
					mMainActivity.startActivityForResult(intent, REQUEST_CODE_SCAN);
					}else{
						ToastUtil.showToast(mMainActivity, getString(R.string.activity_setting_update_error_msg));
						
				    }
			}
		});
		// The prompt, the scan icon and the scan layout all launch CaptureActivity through
		// IntentUtil with REQUEST_CODE_SCAN.
		txt_promat.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(StringUtil.isNetworkAvailable(mMainActivity)){
				IntentUtil.gotoActivityForResult(getActivity(),
						CaptureActivity.class, REQUEST_CODE_SCAN);
			   }else{
				   ToastUtil.showToast(mMainActivity, getString(R.string.activity_setting_update_error_msg));
				}
			}
		});
		tab_img_sao.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(StringUtil.isNetworkAvailable(mMainActivity)){
				    IntentUtil.gotoActivityForResult(getActivity(),
							CaptureActivity.class, REQUEST_CODE_SCAN);
				}else{
					ToastUtil.showToast(mMainActivity, getString(R.string.activity_setting_update_error_msg));
					
			    }
			}
		});
		qrc_saosao_lin.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(StringUtil.isNetworkAvailable(mMainActivity)){
					IntentUtil.gotoActivityForResult(getActivity(),
							CaptureActivity.class, REQUEST_CODE_SCAN);
			    }else{
				   ToastUtil.showToast(mMainActivity, getString(R.string.activity_setting_update_error_msg));
				}
			}
		});
		// Replaces the listener set on this view earlier in this method, so its clicks never reach
		// onClick. When connected, it builds a multi-line text from the saved name and ip (both
		// fall back to the same literal), the device UUID and the app version, and passes it to
		// MainActivity.
		img_connect_nos.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(mMainActivity.isConnect()){
					 String serverIP = SpUtil.getSPValue(BaseApplication.getBaseApplication(), BaseApplication.SharedPreferences_telpadInfo, Context.MODE_PRIVATE, "ip", "192.168.9.999");
					 String mName = SpUtil.getSPValue(BaseApplication.getBaseApplication(), BaseApplication.SharedPreferences_telpadInfo, Context.MODE_PRIVATE, "name", "192.168.9.999");
						String mUUID= SystemUtil.getUUID();
						String connectInfo="\nDevice name:\t\t"+mName+"\n\nUUID:\t\t"+mUUID+"\n\nDevice IP:\t\t"+serverIP+"\n\nVersion:\t\tV_"+SystemUtil.getCurrentVersionName();  
					mMainActivity.showConnectMessage(mMainActivity, connectInfo);
				}else{
					ToastUtil.showToast(mMainActivity, "No connection to TELPAD");
				}
				
			}
		});
	}

	/**
	 * Setup order matters: the handler comes first because the blink runnable and the timer task
	 * post to it, and mMainActivity must be set before the timer and login run.
	 */
	@Override
	protected void init() {
		handles = new MyHandle();
		// The system DTMF setting defaults to 1 (on) when it is missing. The generator plays on
		// STREAM_DTMF at volume 80, and the activity's volume keys are pointed at that stream. Any
		// failure turns tones off, so playTone returns early from then on.
		try {
			// Check DTMF Setting
			mDTMFToneEnabled = Settings.System.getInt(getActivity()
					.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING,
					1) == 1;

			// Init the tone generator
			synchronized (mToneGeneratorLock) {
				if (mDTMFToneEnabled && mToneGenerator == null) {
					mToneGenerator = new ToneGenerator(
							AudioManager.STREAM_DTMF,
							80);
					getActivity()
							.setVolumeControlStream(AudioManager.STREAM_DTMF);
				}
			}

		} catch (Exception e) {
			mDTMFToneEnabled = false;
			mToneGenerator = null;
		}
		// Starts in the disconnected state until the first poll or connect message arrives.
		setTelpadConnected(false);
		txt_num_prompt
				.setText(Html
						.fromHtml("<font size=\"5\" color=\"#d71345\">No connection to TELPAD</font>"));
		txt_prompt.setVisibility(View.GONE);
		// This must be assigned before the timer and loginRunnable are scheduled, since both call
		// into mMainActivity once their first delay has passed.
		this.mMainActivity = (MainActivity) getActivity();
		// The first tick comes after one second and then one every second. Each tick only counts
		// down recLen; see recLen for how often the real check runs.
		timer.schedule(task, 1000, 1000); // 每一秒一次调用
		// Login runs once, one second after init, on the handler's thread.
		handles.postDelayed(loginRunnable, 1000);

		// Contact images that fail to load fall back to the default avatar and are decoded as
		// RGB_565.
		this.mBitmapUtils = BitmapHelp.getBitmapUtils(mMainActivity);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.dialer_left_user_img_default);
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		
		startPromptBlink();
		alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation1.setDuration(1000);
		alphaAnimation1.setRepeatCount(Animation.INFINITE);
		alphaAnimation1.setRepeatMode(Animation.REVERSE);
		// While an incoming call rings, unlocking restarts the ring and turning the screen off
		// stops it. This goes with startAlarm skipping the ring while the keyguard restricts
		// input.
		screenListener = new ScreenListener(mMainActivity);
		screenListener.begin(new ScreenListener.ScreenStateListener() {

			public void onUserPresent() {
				if (isCallin)
					startAlarm();
			}

			public void onScreenOn() {
			}

			public void onScreenOff() {
				if (isCallin)
					stopAlarm();
			}
		});

	}
	/**
	 * Colour step for txt_prompt. It starts at 0, which the first run treats like any unknown
	 * value and turns blue.
	 */
	int promptColorPhase = 0;
	private ScreenListener screenListener;

	/**
	 * First colour change comes after 300 ms; after that the runnable repeats every second.
	 */
	private void startPromptBlink() {

		handles.postDelayed(promptBlinkRunnable, 300);
	}

	// Cycles the prompt colour once per second
	private Runnable promptBlinkRunnable = new Runnable() {

		public void run() {
			// Cycles blue → yellow → red → blue and reposts itself unconditionally, so the cycle
			// runs until onDestroy removes it.
			if (promptColorPhase == 1) {
				promptColorPhase = 2;
				txt_prompt.setTextColor(Color.YELLOW);
			} else if (promptColorPhase == 2) {
				promptColorPhase = 3;
				txt_prompt.setTextColor(Color.RED);
			} else {
				promptColorPhase = 1;
				txt_prompt.setTextColor(Color.BLUE);

			}
			handles.postDelayed(promptBlinkRunnable, 1000);
		}
	};

	/**
	 * Posted once by init, after one second, to start MainActivity's login.
	 */
	private Runnable loginRunnable = new Runnable() {

		public void run() {
			mMainActivity.login();
		}
	};

	/**
	 * Re-reads the saved device name on every call. Since the poll calls this every three seconds,
	 * a renamed device shows up on the next poll. The connected state shows the name; the
	 * disconnected state also hides txt_prompt.
	 */
	private void setTelpadConnected(boolean connected) {
		 String serverIP = SpUtil.getSPValue(BaseApplication.getBaseApplication(), BaseApplication.SharedPreferences_telpadInfo, Context.MODE_PRIVATE, "ip", "192.168.9.999");
		 String mName = SpUtil.getSPValue(BaseApplication.getBaseApplication(), BaseApplication.SharedPreferences_telpadInfo, Context.MODE_PRIVATE, "name", "192.168.9.999");
		if (connected) {
			txt_promat.setText(Html
					.fromHtml("<font size=\"5\" color=\"#ffffffff\">Connected: </font><font size=\"5\" color=\"#FFD700\">"+mName+"</font>"));
			img_connect_nos.setBackgroundResource(R.drawable.contents_off);
		} else {
			txt_promat
					.setText(Html
							.fromHtml("<font size=\"5\" color=\"#d71345\">\t\t\t\t\t\t\tNo connection to TELPAD</font>"));
			txt_prompt.setVisibility(View.GONE);
			img_connect_nos.setBackgroundResource(R.drawable.contents_no);
		}

	}

	@Override
	public void initGetData() {

	}

	/**
	 * Reapplies the key listeners, because editopencall may have changed while the fragment was
	 * paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		keypadAble(editopencall);
	}

	/**
	 * Looks up the twelve digit keys by id in mFragmentView and attaches this listener when
	 * enabled, or removes it when not. While disabled, taps on these keys reach no handler at all,
	 * not even the toast branch of onClick. Other buttons keep their listeners. Errors are printed
	 * and swallowed.
	 */
	private void keypadAble(boolean enabled) {
		int[] mDialpad_views = { R.id.btn_one, R.id.btn_two, R.id.btn_three,
				R.id.btn_four, R.id.btn_five, R.id.btn_six, R.id.btn_seven,
				R.id.btn_eight, R.id.btn_nine, R.id.btn_zero, R.id.btn_star,
				R.id.btn_jing };
		try {
			for (int i : mDialpad_views) {

				View pad = mFragmentView != null ? mFragmentView.findViewById(i) : null;
				if (pad != null) {
					pad.setOnClickListener(enabled ? this : null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each digit key plays its DTMF tone and then goes through setEditText; the other buttons send
	 * a message to the device or open the contacts editor.
	 */
	public void onClick(View v) {
		if (editopencall) {
			switch (v.getId()) {
			case R.id.btn_one: {
				playTone(ToneGenerator.TONE_DTMF_1);
				setEditText("1");
				break;
			}
			case R.id.btn_two: {
				playTone(ToneGenerator.TONE_DTMF_2);
				setEditText("2");
				break;
			}
			case R.id.btn_three: {
				playTone(ToneGenerator.TONE_DTMF_3);
				setEditText("3");
				break;
			}
			case R.id.btn_four: {
				playTone(ToneGenerator.TONE_DTMF_4);
				setEditText("4");
				break;
			}
			case R.id.btn_five: {
				playTone(ToneGenerator.TONE_DTMF_5);
				setEditText("5");
				break;
			}
			case R.id.btn_six: {
				playTone(ToneGenerator.TONE_DTMF_6);
				setEditText("6");
				break;
			}
			case R.id.btn_seven: {
				playTone(ToneGenerator.TONE_DTMF_7);
				setEditText("7");
				break;
			}
	
			case R.id.btn_eight: {
				playTone(ToneGenerator.TONE_DTMF_8);
				setEditText("8");
				break;
			}
			case R.id.btn_nine: {
				playTone(ToneGenerator.TONE_DTMF_9);
				setEditText("9");
				break;
			}
			case R.id.btn_zero: {
				playTone(ToneGenerator.TONE_DTMF_0);
				setEditText("0");
				break;
			}
			case R.id.btn_star: {
				playTone(ToneGenerator.TONE_DTMF_S);
				setEditText("*");
				break;
			}
			case R.id.btn_jing: {
				playTone(ToneGenerator.TONE_DTMF_P);
				setEditText("#");
				break;
			}
			// Opens the system contact editor with the typed number in the "phone" extra.
			case R.id.img_phone_add: {
				String numPhone = editText_num.getText().toString();
				Intent intent = new Intent(Intent.ACTION_INSERT, Uri
						.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
				intent.setType("vnd.android.cursor.dir/person");
				intent.setType("vnd.android.cursor.dir/contact");
				intent.setType("vnd.android.cursor.dir/raw_contact");
				intent.putExtra("phone", numPhone);
				startActivity(intent);
				break;
			}
			case R.id.img_phone_detele: {
				// DEL goes through EditText's own key handling, so it deletes before the cursor
				// and fires onTextChanged.
				keyPressed(KeyEvent.KEYCODE_DEL);
				break;
			}
			case R.id.ib_sound: {
				// Sends the current mute value. The icon and the value change only when the device
				// answers with NOTIFICATION_MSG_TYPE_MUTE.
				sendPideMessage(Custom.MSG_TYPE_MUTE, mute + "", "");
				break;
			}
			case R.id.btn_call: {
				String number;
				// This amounts to a non-empty check. isTypedNumber records that the call began from
				// typed digits, which keeps line_one hidden in onTextChanged.
				if (editText_num.getText().length() >= 0
						&& editText_num.getText().length() != 0) {
					number = editText_num.getText().toString();
					isTypedNumber = true;
				} else {
					number = "";
					isTypedNumber = false;
				}
				// An empty field still sends MSG_TYPE_HAND_FREE, with empty content.
				sendPideMessage(Custom.MSG_TYPE_HAND_FREE, number, "");
				break;

			}case R.id.btn_call_in:{
				// The answer button sends MSG_TYPE_HAND_FREE with empty content and clears
				// isTypedNumber, so line_one is not kept hidden for a typed-number call.
				sendPideMessage(Custom.MSG_TYPE_HAND_FREE, "", "");
				isTypedNumber=false;
				break;
			}
			case R.id.btn_call_in_three:{
				sendPideMessage(Custom.MSG_TYPE_HAND_FREE, "", "");
				break;
			}
			// Hang-up; the view changes only when the device's hold-down notice reaches onReceive.
			case R.id.btn_call_in_hold_down:{
					isTypedNumber=false;
					sendPideMessage(Custom.MSG_TYPE_HOLD_DOWN, "", "");
				break;
		     }
			default: {
				break;
			}
			}
			// After each handled click the cursor moves to the end, so the next DEL removes the
			// last character.
			editText_num.setSelection(this.editText_num.length());
		}else{
			if(isConnectPid){
				ToastUtil.showToast(mMainActivity, getString(R.string.pide_use));
			}else{
				ToastUtil.showToast(mMainActivity, getString(R.string.pide_no_content));
			}
		}

	}

	/**
	 * Records the type and content, serializes a SocketMessage with JsonUitl and sends it
	 * asynchronously. The name argument is not part of the message. A result code of 0 is logged
	 * as sent; any other code is logged with its value.
	 */
	private void sendPideMessage(int messageType, String content, String name) {
		this.send_message_Type = messageType;
		this.send_message = content;
		SocketMessage message = new SocketMessage();
		message.setMessage(content);
		message.setType(messageType);
		String data = JsonUitl.objectToString(message);
		Log.v("TAG", "======================messageType==" + data);
		new LocalUDPDataSender.SendCommonDataAsync(context, data, 0,false) {
			protected void onPostExecute(Integer code) {
				if (code == 0) {
					Log.v("TAG", "======================数据已成功发出！");
				} else {
					Log.v("TAG", "======================数据发送失败。错误码是：" + code
							+ "！");
				}
			}
		}.execute();
	}

	/**
	 * KEYCODE_P appends a literal "P" and moves the cursor to the end; every other code is passed
	 * to the EditText as a key-down.
	 */
	private void keyPressed(int keyCode) {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		if (keyCode == KeyEvent.KEYCODE_P) {
			editText_num.setText(editText_num.getText().toString() + "P");
			editText_num.setSelection(this.editText_num.length());
		} else {
			editText_num.onKeyDown(keyCode, event);
		}

	}

	/**
	 * No tone when DTMF is off in settings or when the ringer is silent or on vibrate; a missing
	 * generator is logged rather than thrown.
	 */
	private void playTone(int tone) {
		if (!mDTMFToneEnabled) {
			return;
		}
		AudioManager audioManager = (AudioManager) getActivity()
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				Log.w("TAG", "playTone: mToneGenerator == null, tone: " + tone);
				return;
			}
			mToneGenerator.startTone(tone, DTMF_DURATION_MS);
		}
	}

	/**
	 * Appends the digit to the trimmed text. For example, "12" plus "3" gives "123" in both the
	 * field and txt_phone_num. While a call rings, the text is left as it is and a toast is shown.
	 * During a call the digit is still sent as MSG_TYPE_INPUT_NUM, and the add and delete icons
	 * are hidden.
	 */
	private void setEditText(String num) {
		StringBuilder build = new StringBuilder(editText_num.getText()
				.toString().trim());
		build.append(num);
		if (!isCallin) {
			editText_num.setText(build.toString());
			txt_phone_num.setText(build.toString());
		}else{
			ToastUtil.showToast(mMainActivity, "In the call in, only operational Answer");
			
		}
		if (opencall) {
			sendPideMessage(Custom.MSG_TYPE_INPUT_NUM, num, "");
			phone_add.setVisibility(View.GONE);
			bt_del.setVisibility(View.GONE);

		} else {
			phone_add.setVisibility(View.VISIBLE);
			bt_del.setVisibility(View.VISIBLE);
		}
		Log.v("TAG", "================opencall" + opencall);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Text present hides the connection and scan controls. line_one stays hidden during a call
	 * that began from typed digits or from a contact or incoming number, and is shown otherwise.
	 * Empty text shows the in-call row during a call and the idle controls outside one.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!s.toString().equals("")) {
			line_three.setVisibility(View.GONE);
			img_connect_nos.setVisibility(View.GONE);
			txt_edit_ip.setVisibility(View.GONE);
			tab_img_sao.setVisibility(View.GONE);
			qrc_saosao_lin.setVisibility(View.GONE);
			if (opencall) {
				System.out.println("==============Ature");
				if (isTypedNumber) {
					line_one.setVisibility(View.GONE);
				} else if (isCallNumber) {
					line_one.setVisibility(View.GONE);
				} else {
					line_one.setVisibility(View.VISIBLE);
				}

			} else {
				System.out.println("==============Afalse");
				line_one.setVisibility(View.VISIBLE);
			}

		} else {
			line_one.setVisibility(View.GONE);
			if (opencall) {
				img_connect_nos.setVisibility(View.GONE);
				txt_edit_ip.setVisibility(View.GONE);
				qrc_saosao_lin.setVisibility(View.GONE);
				tab_img_sao.setVisibility(View.GONE);
				line_three.setVisibility(View.GONE);
				line_four_rela.setVisibility(View.VISIBLE);
			} else {
				line_four_rela.setVisibility(View.GONE);
				line_three.setVisibility(View.VISIBLE);
				img_connect_nos.setVisibility(View.VISIBLE);
				txt_edit_ip.setVisibility(View.VISIBLE);
				tab_img_sao.setVisibility(View.VISIBLE);
				qrc_saosao_lin.setVisibility(View.VISIBLE);
			}
		}

	}

	public void afterTextChanged(Editable s) {

	}

	/**
	 * Starting resets the base to now. Stopping stores the elapsed whole seconds in time: a base
	 * of 10000 ms stopped at 75500 ms gives 65.
	 */
	private void startChronometer(boolean on) {
		if (on) {
			this.openclock = true;
			this.chronometer.setVisibility(View.VISIBLE);
			ib_sound.setVisibility(View.VISIBLE);
			this.chronometer.setBase(SystemClock.elapsedRealtime());
			this.chronometer.start();
		} else {
			this.openclock = false;
			this.time = ((SystemClock.elapsedRealtime()-this.chronometer.getBase())/1000);
			this.chronometer.setVisibility(View.GONE);
			ib_sound.setVisibility(View.GONE);
			this.chronometer.stop();

		}
	}

	private long time;

	/**
	 * Runs on the Timer thread and hands the work to DataBaseExecutor. The result goes back as
	 * message 0 (disconnected) or 1 (connected), because setTelpadConnected touches views.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			DataBaseExecutor.addTask(new Runnable() {
				public void run() {
					recLen--;
					if (recLen < 0) {
						recLen = 2;
						if (!mMainActivity.isConnect()) {
							System.out.println("============================1=未连接");
							if (handles != null)
								handles.sendEmptyMessage(0);
						} else {
							System.out.println("============================2=连接成功");
							if (handles != null)
								handles.sendEmptyMessage(1);
						}
					}
				}
			});

		}
	};

	/**
	 * Created in init with the default constructor, so messages run on the thread that called
	 * init. Message 5 only logs and is posted three seconds after SEND_SERVER_MSG_MODEL_PHONE.
	 */
	class MyHandle extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5: {
				Log.v("TAG", "======================MODEL11112222222222222222");
				break;
			}
			case 0: {
				setTelpadConnected(false);
				isConnectPid = false;
				break;
			}
			case 1: {
				setTelpadConnected(true);
				isConnectPid = true;
				break;
			}

			}
		}
	}

	/**
	 * Reads the SocketMessage from the Custom.MSGKEY extra and captures the typed number before
	 * the switch, since some cases clear the field.
	 */
	@Override
	protected void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		SocketMessage sMessage = intent.getParcelableExtra(Custom.MSGKEY);
		System.out.println("=======================收到的消息="+sMessage.getType());
		String typedNumber;
		if (editText_num.getText().length() >= 0
				&& editText_num.getText().length() != 0) {
			typedNumber = editText_num.getText().toString();
		} else {
			typedNumber = "";
		}
		switch (sMessage.getType()) {
		// Type 999 marks a successful connection and enables dialing.
		case 999: {
			ToastUtil.showToast(this.mMainActivity,"connect success.");
			setTelpadConnected(true);
			this.editopencall = true;
			im_callIn.setImageDrawable(getResources().getDrawable(
					R.drawable.dialer_left_user_img_default));
			break;
		}
		// If a call view is open, the whole call UI is torn down: chronometer, mute, ring and
		// buttons.
		case Custom.NOTIFICATION_MSG_NETWORK_ERROR: {// telpad 掉线
			setTelpadConnected(false);
			this.editopencall = false;
			this.isConnectPid = false;//是否连接
			txt_num_prompt
					.setText(Html
							.fromHtml("<font size=\"5\" color=\"#d71345\">No connection to TELPAD</font>"));
			txt_prompt.setVisibility(View.GONE);
			if (opencall) {
				opencall = false;
				line_four_rela.setVisibility(View.GONE);
				txt_phone_num.setVisibility(View.GONE);
				mute = 0;
				ib_sound.setBackgroundResource(R.drawable.dialer_middle_metu_down_song_btn);
				startChronometer(false);
				((MainActivity) getActivity()).setViewVisibility(false);
				btn_call.setVisibility(View.VISIBLE);
				setCallInViewAnimation(true);
				btn_call_in.setVisibility(View.GONE);
				line_one.setVisibility(View.GONE);
				line_three.setVisibility(View.VISIBLE);
				img_connect_nos.setVisibility(View.VISIBLE);
				txt_edit_ip.setVisibility(View.VISIBLE);
				tab_img_sao.setVisibility(View.VISIBLE);
				qrc_saosao_lin.setVisibility(View.VISIBLE);
				stopAlarm();
			}
			im_callIn.setImageDrawable(getResources().getDrawable(
					R.drawable.dialer_left_user_img_default));
			txt_prompt.setVisibility(View.GONE);
			break;
		}
		// setOpenCallView toggles on opencall, not on its argument: from idle this opens the
		// outgoing call view.
		case Custom.NOTIFICATION_MSG_CALL_OUT_HOLD_UP: {
			setOpenCallView(true);
			break;
		}
		// For an answered incoming call the "a_b" caller string is tried second part first, then
		// first part, against contacts. If neither has a named contact, the second part is shown
		// as plain text. Without an underscore, numbers[1] throws and the raw string is shown. For
		// an outgoing call, the typed number is shown, or line_one if nothing was typed.
		case Custom.NOTIFICATION_MSG_CALL_IN_HOLD_UP: {
			opencall = true;
			this.isCallNumber = true;
			System.out.println("=============mage:" + numMessage);
			if (isCallin) {
				try {
					
					String[] numbers = numMessage.split("_");
					String firstNumber = ContactsUtils.removeAllSpace(numbers[0]);
					String secNumber = ContactsUtils.removeAllSpace(numbers[1]);
					if (!setTextViewTxt(txt_phone_num, secNumber)) {
						if (!setTextViewTxt(txt_phone_num, firstNumber)) {
							setTextViewTxt(txt_phone_num, secNumber);
						}
					}
				} catch (Exception e) {
					setTextViewTxt(txt_phone_num, numMessage);
					e.printStackTrace();
				}
				line_four_rela.setVisibility(View.VISIBLE);
				txt_phone_num.setVisibility(View.VISIBLE);
				line_one.setVisibility(View.GONE);
				isCallin = false;
			} else {
				if (typedNumber.equals("")) {
					line_four_rela.setVisibility(View.GONE);
					line_one.setVisibility(View.VISIBLE);
					txt_phone_num.setVisibility(View.GONE);
				} else {
					line_four_rela.setVisibility(View.VISIBLE);
					txt_phone_num.setVisibility(View.VISIBLE);
					line_one.setVisibility(View.GONE);
					setTextViewTxt(txt_phone_num, editText_num.getText()
							.toString());
				}
			}
			line_three.setVisibility(View.GONE);
			img_connect_nos.setVisibility(View.GONE);
			txt_edit_ip.setVisibility(View.GONE);
			tab_img_sao.setVisibility(View.GONE);
			qrc_saosao_lin.setVisibility(View.GONE);
			startChronometer(true);
			((MainActivity) getActivity()).setViewVisibility(true);
			btn_call.setVisibility(View.GONE);
			setCallInViewAnimation(true);
			btn_call_in.setVisibility(View.VISIBLE);
			txt_prompt.setVisibility(View.VISIBLE);
			stopAlarm();
			break;
		}
		// Both hang-up notices go through the same toggle, which ends the call view only when
		// opencall is true.
		case Custom.NOTIFICATION_MSG_CALL_OUT_HOLD_DOWN: {
			setOpenCallView(false);
			break;
		}
		case Custom.NOTIFICATION_MSG_CALL_IN_HOLD_DOWN: {
			this.isCallNumber = false;
			setOpenCallView(false);
			break;
		}
	  // A hang-up received while ringing returns to idle; the chronometer is not touched because
	  // it was never started for an unanswered call.
	  case Custom.MSG_TYPE_HOLD_DOWN:{//挂断
		if(isCallin){
			isCallin=false;
			opencall = false;
			line_four_rela.setVisibility(View.GONE);
			line_three.setVisibility(View.VISIBLE);
			img_connect_nos.setVisibility(View.VISIBLE);
			txt_edit_ip.setVisibility(View.VISIBLE);
			qrc_saosao_lin.setVisibility(View.VISIBLE);
			tab_img_sao.setVisibility(View.VISIBLE);
			txt_phone_num.setVisibility(View.GONE);
			txt_phone_num.setText("");
			im_callIn.setImageDrawable(getResources().getDrawable(
					R.drawable.dialer_left_user_img_default));
			this.send_message="";
			((MainActivity) getActivity()).setViewVisibility(false);
			txt_prompt.setVisibility(View.GONE);
			btn_call.setVisibility(View.VISIBLE);
			setCallInViewAnimation(true);
			btn_call_in.setVisibility(View.GONE);
			stopAlarm();
		}
		
		  break;
	  }
		// A missed call clears the ringing UI if shown and always re-enables dialing.
		case Custom.NOTIFICATION_MSG_CALL_IN_MISS: {
			this.isCallNumber = false;
			if(isCallin){
				isCallin = false;
				opencall = false;
				line_four_rela.setVisibility(View.GONE);
				line_three.setVisibility(View.VISIBLE);
				img_connect_nos.setVisibility(View.VISIBLE);
				txt_edit_ip.setVisibility(View.VISIBLE);
				qrc_saosao_lin.setVisibility(View.VISIBLE);
				tab_img_sao.setVisibility(View.VISIBLE);
				txt_phone_num.setVisibility(View.GONE);
				txt_phone_num.setText("");
				im_callIn.setImageDrawable(getResources().getDrawable(
						R.drawable.dialer_left_user_img_default));
				this.send_message="";
				((MainActivity) getActivity()).setViewVisibility(false);
				txt_prompt.setVisibility(View.GONE);
				btn_call.setVisibility(View.VISIBLE);
				setCallInViewAnimation(true);
				btn_call_in.setVisibility(View.GONE);
				stopAlarm();
			}
			txt_num_prompt
					.setText(Html
							.fromHtml("<font size=\"5\" color=\"#ffffffff\">Please input phone number</font>"));
			editopencall = true;
			break;
		}
		// "1" means idle and allows dialing, "2" means in use, and any other value shows the dock
		// prompt. In every case a ringing or active call view is torn down, the number field is
		// cleared and the ring stops.
		case Custom.NOTIFICATION_MSG_TELPAD_STATUS: {
			if (sMessage.getMessage().equals("1")) {// 空闲
				txt_num_prompt
						.setText(Html
								.fromHtml("<font size=\"5\" color=\"#ffffffff\">Please input phone number</font>"));
				editopencall = true;
				this.isCallin=false;
				txt_prompt.setVisibility(View.GONE);
				this.isCallNumber = false;
				btn_call.setVisibility(View.VISIBLE);
				setCallInViewAnimation(true);
				btn_call_in.setVisibility(View.GONE);
			} else if (sMessage.getMessage().equals("2")) {// 占线,在使用中
				txt_num_prompt
						.setText(Html
								.fromHtml("<font size=\"5\" color=\"#d71345\">In use</font>"));
				editopencall = false;
				txt_prompt.setVisibility(View.GONE);
				this.isCallNumber = false;
				btn_call.setVisibility(View.VISIBLE);
				setCallInViewAnimation(true);
				btn_call_in.setVisibility(View.GONE);
			} else {// 其他情况
				txt_num_prompt
						.setText(Html
								.fromHtml("<font size=\"5\" color=\"#d71345\">Please install Tablet onto Dock.</font>"));
				editopencall = false;
				txt_prompt.setVisibility(View.GONE);
				this.isCallNumber = false;
				btn_call.setVisibility(View.VISIBLE);
				btn_call_in.setVisibility(View.GONE);
				setCallInViewAnimation(true);
			}
		if(isCallin){
			isCallin=false;
			line_four_rela.setVisibility(View.GONE);
			line_three.setVisibility(View.VISIBLE);
			txt_phone_num.setVisibility(View.GONE);
			this.setTextViewTxt(txt_phone_num, numMessage);
			((MainActivity) getActivity()).setViewVisibility(false);
		}
			if (opencall) {
				opencall = false;
				line_four_rela.setVisibility(View.GONE);
				txt_phone_num.setVisibility(View.GONE);
				mute = 0;
				ib_sound.setBackgroundResource(R.drawable.dialer_middle_metu_down_song_btn);
				startChronometer(false);
				((MainActivity) getActivity()).setViewVisibility(false);
				btn_call.setVisibility(View.VISIBLE);
				setCallInViewAnimation(true);
				btn_call_in.setVisibility(View.GONE);
				line_one.setVisibility(View.GONE);
				im_callIn.setImageDrawable(getResources().getDrawable(
						R.drawable.dialer_left_user_img_default));
				txt_prompt.setVisibility(View.GONE);
			}
			editText_num.setText("");
			stopAlarm();
			break;
		}

		case Custom.NOTIFICATION_MSG_TELPAD_PHONE: {// 电话ID返回
			Log.v("aura","================data:"+sMessage.getMessage());
			// Without an underscore the one number stands for both parts. A contact match on the first part wins. Otherwise identical parts give the first,
			// and differing parts give the second. Only the first part is passed through
			// ContactsUtils.removeAllSpace.
			String[] numbers = sMessage.getMessage().split("_");
			// For "123_456" with no contact match, the parts differ and callerNumber becomes
			// "456". For "123" both parts are "123", so callerNumber is "123".
			String firstNumber = ContactsUtils.removeAllSpace(numbers[0]);
			String secNumber = numbers[numbers.length - 1];
			String callerNumber = "";
			// Contact numbers are compared after removeAllSpace. A match sets numMessage and
			// send_message before the final assignments, which set them again to the same value.
			List<ContactsPhoneBean> mList = BaseApplication.myApplication.getConnectData();
			if (mList.size() > 0) {
				for (ContactsPhoneBean phonebean : mList) {
					if (phonebean!=null&&firstNumber.equals(removeAllSpace(phonebean.getNumber()))) {
					    callerNumber = removeAllSpace(phonebean.getNumber());
					    this.numMessage = callerNumber;
					    this.send_message = callerNumber;
						break;
					}
				}
			}
			if(TextUtils.isEmpty(callerNumber)){
				if (firstNumber.equals(secNumber)) {
					callerNumber= firstNumber;
				}else{
					callerNumber=secNumber;
			    }
			}
			this.numMessage = callerNumber;
			this.send_message = callerNumber;
			break;
		}
		// An incoming ring: the field is cleared, and the number is ignored if empty or
		// "unknown"/"UNKNOWN", or if a call is already ringing. Otherwise any open dialog is
		// dismissed and openCallIn takes over.
		case Custom.NOTIFICATION_MSG_CALL_SHOCK: {// 来电话没有模板是收到的号码
			System.out.println("=======================收到的消息q" + sMessage.getMessage());
			line_one.setVisibility(View.GONE);
			editText_num.setText("");
			if (!sMessage.getMessage().equals("")
					&& sMessage.getMessage() != null
					&& !sMessage.getMessage().equals("unknown")
					&& !sMessage.getMessage().equals("UNKNOWN")) {
				if (!isCallin) {
					this.mMainActivity.dismissAlertDialog();
					System.out.println("=======================收到的消息qa"
							+ sMessage.getMessage());
					openCallIn(sMessage.getMessage());
				}
			}
			break;
		}
		// The device's confirmation flips mute between 0 and 1 and swaps the icon to match.
		case Custom.NOTIFICATION_MSG_TYPE_MUTE: {// 静音
			switch (mute) {
			case 0: {
				mute = 1;
				ib_sound.setBackgroundResource(R.drawable.dialer_middle_metu_down_btn);
				break;
			}
			case 1: {
				mute = 0;
				ib_sound.setBackgroundResource(R.drawable.dialer_middle_metu_down_song_btn);
				break;
			}
			default: {
				break;
			}
			}
			break;
		}
		case Custom.SEND_SERVER_MSG_MODEL_PHONE:{ 
			Log.v("TAG", "======================MODEL11111111111111");
			handles.sendEmptyMessageDelayed(5, 3000);
			break;
			} 
		// After a phone connect, the model and UUID are reported to the device.
		case Custom.NOTIFICATION_MSG_PHONE_CONNECT_SUCCESS:{ 
			sendPhoneModel();
			break;
			} 
		case 94:{
			// The ring of an incoming call restarts only when the received value differs from the
			// current bell. Afterwards the value is normalised: "0" stays 0 and anything else
			// becomes 1. For example, bell 1 with message "2" restarts a ringing call's ring and
			// leaves bell at 1. A differing value must be numeric for Integer.valueOf.
			String numBell=sMessage.getMessage();
			if(!TextUtils.isEmpty(numBell)){
				 if(!numBell.equals(bell+"")){
					bell=Integer.valueOf(numBell);
					System.out.println("================numBell:"+numBell);
					if (isCallin)
						startAlarm();
				 }
				 
				if(numBell.equals("0")){
					bell=0;
				}else{
					bell=1;
				}
			}
			
			break;
		}
		}
		// The keys follow the dial permission as each message arrives.
		keypadAble(editopencall);
	}

	/**
	 * Toggles on opencall. When a call view is open, it resets everything to idle and clears
	 * isCallin only when isPhone is true. Otherwise it opens the call view and shows the ringing
	 * number (numMessage) or send_message, or line_one when send_message is empty.
	 */
	private void setOpenCallView(boolean isPhone) {
		if (opencall) {
			phone_add.setVisibility(View.VISIBLE);
			bt_del.setVisibility(View.VISIBLE);
			opencall = false;
			editText_num.setText("");
			line_four_rela.setVisibility(View.GONE);
			txt_phone_num.setVisibility(View.GONE);
			mute = 0;
			ib_sound.setBackgroundResource(R.drawable.dialer_middle_metu_down_song_btn);
			startChronometer(false);
			((MainActivity) getActivity()).setViewVisibility(false);
			btn_call.setVisibility(View.VISIBLE);
			setCallInViewAnimation(true);
			btn_call_in.setVisibility(View.GONE);
			line_one.setVisibility(View.GONE);
			this.send_message="";
			im_callIn.setImageDrawable(getResources().getDrawable(
					R.drawable.dialer_left_user_img_default));
			txt_prompt.setVisibility(View.GONE);
			if(isPhone){
				this.isCallin=false;
			}
		} else {
			phone_add.setVisibility(View.GONE);
			bt_del.setVisibility(View.GONE);
			txt_prompt.setVisibility(View.VISIBLE);
			opencall = true;
			this.setTextViewTxt(txt_phone_num, this.send_message);// 显示id
			if (isCallin) {
				this.setTextViewTxt(txt_phone_num, numMessage);
				line_four_rela.setVisibility(View.VISIBLE);
				txt_phone_num.setVisibility(View.VISIBLE);
				line_one.setVisibility(View.GONE);
				isCallin = false;
			} else {
				if (this.send_message.equals("")) {
					line_four_rela.setVisibility(View.GONE);
					line_one.setVisibility(View.VISIBLE);
					txt_phone_num.setVisibility(View.GONE);
				} else {
					line_four_rela.setVisibility(View.VISIBLE);
					txt_phone_num.setVisibility(View.VISIBLE);
					line_one.setVisibility(View.GONE);
					this.setTextViewTxt(txt_phone_num, this.send_message);
				}
			}
			line_three.setVisibility(View.GONE);
			img_connect_nos.setVisibility(View.GONE);
			txt_edit_ip.setVisibility(View.GONE);
			tab_img_sao.setVisibility(View.GONE);
			qrc_saosao_lin.setVisibility(View.GONE);

			startChronometer(true);
			((MainActivity) getActivity()).setViewVisibility(true);
			btn_call.setVisibility(View.GONE);
			btn_call_in.setVisibility(View.VISIBLE);
			setCallInViewAnimation(true);
		}
	}

	/**
	 * Returns true only when the number, with spaces, dashes and parentheses removed, matches a
	 * contact that has a name; the name and the contact photo are then shown. A match without a
	 * name, or an entry with an empty number met before any match, returns false and leaves the
	 * view unchanged. No match shows the raw number with the default avatar. Callers use false to
	 * try the next candidate.
	 */
	private boolean setTextViewTxt(TextView txt_phoneNum, String number) {
		boolean isNumber = false;
		Log.e("tag", "=============number:" + number);
		if (!TextUtils.isEmpty(number)) {
			List<ContactsPhoneBean> mList = BaseApplication.myApplication
					.getConnectData();
			if (mList.size() > 0) {
				for (ContactsPhoneBean phonebean : mList) {
					if(phonebean!=null){
					if (TextUtils.isEmpty(phonebean.getNumber())) {
						return isNumber;
					}
					if (removeAllSpace(number).equals(
							removeAllSpace(phonebean.getNumber()))) {
						String name = phonebean.getName();
						if (!TextUtils.isEmpty(name)) {

							txt_phoneNum.setText(name);
							// 显示头像
							im_callIn.setImageBitmap(ContactsUtils
									.getContactsPhoto(mMainActivity,
											number));
							isNumber = true;
						}
						return isNumber;
					}
				    }
				}
			}
			if (!isNumber) {
				im_callIn.setImageDrawable(getResources().getDrawable(
						R.drawable.dialer_left_user_img_default));
				txt_phoneNum.setText(number);
			}
		}
		return isNumber;
	}

	/**
	 * Strips spaces, dashes and parentheses: "(12) 3-4" becomes "1234".
	 */
	public String removeAllSpace(String number) {
		return number.replace(" ", "").replace("-", "")
				.replace("(", "").replace(")", "");

	}

	/**
	 * Sends "uuid_model" as SEND_SERVER_MSG_MODEL_PHONE, with "admin" in place of a null
	 * Build.MODEL.
	 */
	protected void sendPhoneModel() {
		Log.v("TAG", "======================MODEL2222222222222");
		 String mtype = Build.MODEL;
	        String modelName = "admin";
			String mUUID= SystemUtil.getUUID();
	        if(mtype!=null){
	        	modelName=mtype;
	        }
		SocketMessage message = new SocketMessage();
		message.setMessage(mUUID+"_"+modelName);
		message.setType(Custom.SEND_SERVER_MSG_MODEL_PHONE);
		String data=JsonUitl.objectToString(message);
		new LocalUDPDataSender.SendCommonDataAsync(context, data, 0){
			protected void onPostExecute(Integer code) {
				if (code == 0) {
					Log.v("TAG", "======================MODEL数据已成功发出！");
				} else {
					Log.v("TAG", "======================MODEL数据发送失败。错误码是："
							 + code  + "！");
				}
			}
		}.execute();
	}

	/**
	 * Dials from a contact. isCallNumber keeps line_one hidden once the call view opens, and the
	 * display is filled through ContactsUtils.getAllNumber before MSG_TYPE_HAND_FREE is sent.
	 */
	public void goNumber(String number, String name,ContactsPhoneBean bean) {
		editText_num.setSaveEnabled(false);
		this.isCallNumber = true;
		if (!TextUtils.isEmpty(number)) {
			setTextViewTxt(txt_phone_num, ContactsUtils.getAllNumber(mMainActivity, number));
		}
		this.sendPideMessage(Custom.MSG_TYPE_HAND_FREE, number, name);
	}

	/**
	 * Shows the ringing call. A contact match on the first part wins, then one on the second part.
	 * Without a match, a second part 7 characters long after stripping is shown, else the first
	 * part: "123_4567890" with no contacts shows "4567890". The raw string is kept in numMessage
	 * for when the call is answered.
	 */
	public void openCallIn(String number) {
		System.out.println("=============number:" + number);
		if (!number.equals("") && number != null && !number.equals("unknown")
				&& !number.equals("UNKNOWN")) {
			this.editopencall = true;
			line_four_rela.setVisibility(View.VISIBLE);
			line_three.setVisibility(View.GONE);
			img_connect_nos.setVisibility(View.GONE);
			txt_edit_ip.setVisibility(View.GONE);
			tab_img_sao.setVisibility(View.GONE);
			qrc_saosao_lin.setVisibility(View.GONE);
			txt_phone_num.setVisibility(View.VISIBLE);
			
			try {
				String[] numbers = number.split("_");
				String firstNumber = ContactsUtils.removeAllSpace(numbers[0]);
				String secNumber = ContactsUtils.removeAllSpace(numbers[1]);
				if (!setTextViewTxt(txt_phone_num, firstNumber)) {
					if (!setTextViewTxt(txt_phone_num, secNumber)) {
						if (removeAllSpace(secNumber).length() == 7 ) {
							setTextViewTxt(txt_phone_num, secNumber);
						} else {
							setTextViewTxt(txt_phone_num, firstNumber);
						}
					}
				}
			} catch (Exception e) {
				setTextViewTxt(txt_phone_num, number);
				e.printStackTrace();
			}
			this.numMessage = number;
			btn_call.setVisibility(View.GONE);
			this.isCallin = true;
			this.opencall = true;
			((MainActivity) getActivity()).setViewVisibility(true);
			startAlarm();
			setCallInViewAnimation(false);
		} else {
			this.editopencall = false;
		}
	}

	/**
	 * Stops any current player first, so only one ring loops at a time. No ring plays when bell is
	 * 0 or while the keyguard restricts input; the unlock callback in init starts it later.
	 * Creation errors are printed and swallowed.
	 */
	private void startAlarm() {
		
		stopAlarm();
		System.out.println("================numBellAAA:"+bell);
		if(bell!=0){
		KeyguardManager mKeyguardManager = (KeyguardManager) mMainActivity.getSystemService(Context.KEYGUARD_SERVICE);
		if(!mKeyguardManager.inKeyguardRestrictedInputMode()){
		 try {
			mMediaPlayer = MediaPlayer.create(mMainActivity,
					 R.raw.iphone_alamr);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		 isCain=false;
        }
		}
	}

	/**
	 * The player is set to null even if the prepare/seek/release step throws, so the next
	 * startAlarm always creates a new one.
	 */
	private void stopAlarm() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			try {
				mMediaPlayer.prepare();
				mMediaPlayer.seekTo(0);
				mMediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaPlayer = null;
		}
	}

	/**
	 * Stops the ring, cancels the timer and removes every pending handler message, including the
	 * repeating blink. It then releases the tone generator under its lock and cancels the shared
	 * animation.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopAlarm();
		timer.cancel();
		handles.removeCallbacksAndMessages(null);
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
		if (alphaAnimation1 != null) {
			alphaAnimation1.cancel();
			alphaAnimation1 = null;
		}

	}

	/**
	 * Hiding removes both incoming-call buttons and their animation. Showing makes both visible
	 * and starts the single shared animation, so they pulse together.
	 */
	private void setCallInViewAnimation(boolean hide) {
		System.out.println("================0000a");
		if (hide) {
			btn_call_in_three.setVisibility(View.GONE);
			btn_call_in_hold_down.setVisibility(View.GONE);
			if (alphaAnimation1 != null) {
				alphaAnimation1.cancel();
			}
			btn_call_in_hold_down.clearAnimation();
			btn_call_in_hold_down.invalidate();
			btn_call_in_three.clearAnimation();
			btn_call_in_three.invalidate();
		} else {
			btn_call_in_three.setVisibility(View.VISIBLE);
			btn_call_in_hold_down.setVisibility(View.VISIBLE);
			btn_call_in_three.setAnimation(alphaAnimation1);
			btn_call_in_hold_down.setAnimation(alphaAnimation1);
			if (alphaAnimation1 != null) {
				alphaAnimation1.start();
			}

		}
	}
}
