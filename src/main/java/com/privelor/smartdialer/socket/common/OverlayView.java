/*
 * Shows a full-width call-control window above other apps and keeps it in step with call events
 * that arrive as broadcasts carrying a SocketMessage. show() registers the receiver and then
 * builds the window. Building sets its height from the longer screen side, binds the widgets,
 * wires listeners, prepares a DTMF tone generator and starts the prompt colour cycle. Keypad and
 * call buttons append digits, play tones and send typed SocketMessages as JSON over UDP through
 * sendPideMessage. Incoming messages switch the layout between idle, ringing and in-call states
 * using the shared flags isCallin, opencall and mute. hide() needs a prior show(), because it uses
 * the handler and receiver that show() sets up.
 */
package com.privelor.smartdialer.socket.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.activity.LoginActivity;
import com.privelor.smartdialer.configs.BroadcastFilters;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.utils.BitmapHelp;
import com.privelor.smartdialer.utils.IntentUtil;
import com.privelor.smartdialer.utils.JsonUitl;
import com.privelor.smartdialer.utils.ToastUtil;
import com.privelor.smartdialer.utils.calling.Overlay;
import com.privelor.smartdialer.utils.calling.Utils;
import com.privelor.smartdialer.utils.connects.ContactsUtils;
import com.privelor.smartdialer.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

/**
 * Outer holder for the overlay class; its constructor does nothing.
 */
class OverlayView {
	public OverlayView() {
	}

	/**
	 * The overlay acts as its own click, text-change and seek-bar listener. isCallin is true from
	 * an incoming-call notice until the call is answered or cleared, opencall is true while a call
	 * is up, and mute holds 0 or 1.
	 */
	class mOverlayView extends Overlay implements View.OnClickListener,
			TextWatcher,SeekBar.OnSeekBarChangeListener {
		private View mView;
		private Context mContext = null;
		/**
		 * These two record the type and content of the last message passed to sendPideMessage;
		 * setOpenCallView reads send_message to pick the in-call layout.
		 */
		private int send_message_Type = 0;// 当前要发送的类型
		private String send_message = "";// 发送的话
		/**
		 * Caller number taken from an incoming-call notice or openCallIn, reused when the status
		 * message resets the view.
		 */
		private String numMessage = "";
		private ImageView btn_one, btn_two, btn_three, btn_four, btn_five,
				btn_six, btn_seven, btn_eight, btn_nine, btn_star, btn_jing,
				btn_zero;
		private Button btn_call, btn_call_in, btn_call_in_hold_down,
				btn_call_in_three;
		private EditText editText_num;
		private ImageView bt_del;
		public boolean isConnectPid = false;
		LinearLayout line_one, line_two, line_three, line_four;
		public boolean isCallin = false;// 是否来电
		private MyHandle handles;
		private long time;
		SeekBar sk_bar;
		/**
		 * Changed only when a mute notification arrives; the mute button sends the current value
		 * and does not flip it locally.
		 */
		private int mute=0;
		ImageView im_callIn;
		TextView tv_call_name, txt_phone_num;
		private boolean openclock = false;
		private ImageView phone_add;
		private  boolean opencall=false;
		View mFragmentView;
		Chronometer chronometer;
		ImageButton ib_sound;
		RelativeLayout line_four_rela;
		public static final int REQUEST_CODE_SCAN = 0x0000;
		int progress=30;// 初始进度
		private BitmapUtils mBitmapUtils;
		/**
		 * Volume level from 1 to 3: the bar's maximum is 3 and a 0 is pushed back to 1.
		 */
		public int LASTSOUND=1;
		private boolean mDTMFToneEnabled;
		private ToneGenerator mToneGenerator;
		/**
		 * Length in milliseconds of each keypad tone passed to startTone.
		 */
		private final int DTMF_DURATION_MS = 120;
		/**
		 * Guards mToneGenerator so hide() cannot release it while playTone is starting a tone.
		 */
		private Object mToneGeneratorLock = new Object();
		TextView txt_prompt,txt_promat;
		/**
		 * Starts at 0, so the first blink tick moves to 1 (blue), then 2, 3 and back to 1.
		 */
		int promptColorPhase=0;//1蓝 2黄 3红
	
		/**
		 * Registers the receiver before building the window, all under the base class's monitor so
		 * a concurrent hide cannot interleave on the overlay.
		 */
		public void show(Context context, String phoneNumber, int percentScreen) {
			synchronized (monitor) {
				mContext = context;
				setFilterActions();

				init(context, phoneNumber, R.layout.view_callin, percentScreen);
			}
		}

		/**
		 * Removal errors from the window manager are caught and printed so the rest of the cleanup
		 * still runs and the overlay reference is always dropped.
		 */
		public void hide(Context context) {
			mContext = context;
			synchronized (monitor) {
				if (mOverlay != null) {
					try {
						WindowManager wm = (WindowManager) context
								.getSystemService(Context.WINDOW_SERVICE);
						wm.removeView(mOverlay);
					} catch (Exception e) {
						e.printStackTrace();
					}// catch

					/** 释放 */
					mOverlay = null;
				}// if
			}// synchronizd
			// Without this the blink runnable would keep reposting itself every second against the
			// removed view.
			handles.removeCallbacks(promptBlinkRunnable);
			synchronized (mToneGeneratorLock) {
				if (mToneGenerator != null) {
					mToneGenerator.release();
					mToneGenerator = null;
				}
			}

			// Pairs with the registration in setFilterActions; hide() is also reached from inside
			// onReceive for several message types.
			mContext.unregisterReceiver(mBroadcastReceiver);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			
		}
		/**
		 * A level of 0 is not kept: setProgress(1) re-enters this callback with 1. Example:
		 * dragging to 0 ends with LASTSOUND 1 and the level-1 drawable.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
				if(progress==0){
					LASTSOUND=1;
					sk_bar.setProgress(LASTSOUND);
				}else{
					LASTSOUND=progress;
				}
				
				setSeekBarBG(LASTSOUND);
		}
		/**
		 * The level is sent only when the drag ends, as a MSG_TYPE_VOLUM message whose text is the
		 * number, for example "2".
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			SocketMessage message=new SocketMessage();
			message.setType(Custom.MSG_TYPE_VOLUM);
			message.setMessage(LASTSOUND+"");
			String data=JsonUitl.objectToString(message);
			new LocalUDPDataSender.SendCommonDataAsync(mContext, data, 0).execute();
			setSeekBarBG(LASTSOUND);
		}

		/**
		 * Level 1 uses po_seekbar3, level 2 po_seekbar2, any other level po_seekbar; the old
		 * drawable's bounds are copied so the bar keeps the same drawn area after the swap.
		 */
		private void setSeekBarBG(int setSeek) {
				Drawable	progressDrawable;
		
			if(setSeek==1){
				progressDrawable = mContext.getResources().getDrawable(R.drawable.po_seekbar3);
			}else if(setSeek==2){
				progressDrawable = mContext.getResources().getDrawable(R.drawable.po_seekbar2);	
			}else{
				progressDrawable = mContext.getResources().getDrawable(R.drawable.po_seekbar);
			}
		
			Rect r = sk_bar.getProgressDrawable().getBounds();
			sk_bar.setProgressDrawable(progressDrawable);
			sk_bar.getProgressDrawable().setBounds(r);
			
		}

	/**
	 * The order matters: the base class's init creates the overlay from the layout and params,
	 * initView needs that overlay to find widgets, and widgetListener needs the bound widgets.
	 */
	private ViewGroup init(Context context, String phoneNumber, int resource,
		int percentScreen) {
			WindowManager.LayoutParams params = getShowingParams();
			// Example: a longer side of 1920 px at percentScreen 50 gives a height of 960 px.
			int height = getHeight(context, percentScreen);
			params.height = height;

			ViewGroup overlay = init(context, resource, params);
			initView(overlay, phoneNumber, percentScreen);
			widgetListener();
			return overlay;
		}

		/**
		 * Binds every widget of the layout; im_callIn must be a CircleImageView in the layout or
		 * the cast fails.
		 */
		private void initView(View mFragmentView, String phoneNumber,
				int percentScreen) {
			sk_bar=(SeekBar) mFragmentView.findViewById(R.id.sk_bar);
			btn_one = (ImageView) mFragmentView.findViewById(R.id.btn_one);
			btn_two = (ImageView) mFragmentView.findViewById(R.id.btn_two);
			btn_three = (ImageView) mFragmentView.findViewById(R.id.btn_three);
			btn_four = (ImageView) mFragmentView.findViewById(R.id.btn_four);
			btn_five = (ImageView) mFragmentView.findViewById(R.id.btn_five);
			btn_six = (ImageView) mFragmentView.findViewById(R.id.btn_six);
			btn_seven = (ImageView) mFragmentView.findViewById(R.id.btn_seven);
			btn_eight = (ImageView) mFragmentView.findViewById(R.id.btn_eight);
			btn_nine = (ImageView) mFragmentView.findViewById(R.id.btn_nine);
			btn_star = (ImageView) mFragmentView.findViewById(R.id.btn_star);
			btn_zero = (ImageView) mFragmentView.findViewById(R.id.btn_zero);
			btn_jing = (ImageView) mFragmentView.findViewById(R.id.btn_jing);
			btn_call = (Button) mFragmentView.findViewById(R.id.btn_call);
			btn_call_in_three = (Button) mFragmentView
					.findViewById(R.id.btn_call_in_three);
			mView = mFragmentView.findViewById(R.id.view);
			btn_call_in = (Button) mFragmentView.findViewById(R.id.btn_call_in);
			editText_num = (EditText) mFragmentView
					.findViewById(R.id.edit_phone_show);
			bt_del = (ImageView) mFragmentView
					.findViewById(R.id.img_phone_detele);
			phone_add = (ImageView) mFragmentView
					.findViewById(R.id.img_phone_add);
			line_one = (LinearLayout) mFragmentView.findViewById(R.id.line_one);
			line_two = (LinearLayout) mFragmentView.findViewById(R.id.line_two);
			line_three = (LinearLayout) mFragmentView.findViewById(R.id.line_three);
			line_four = (LinearLayout) mFragmentView.findViewById(R.id.line_four);
			im_callIn = (CircleImageView) mFragmentView.findViewById(R.id.im_callIn);
			tv_call_name = (TextView) mFragmentView.findViewById(R.id.tv_call_name);
			chronometer = (Chronometer) mFragmentView
					.findViewById(R.id.chronometer1);
			txt_phone_num = (TextView) mFragmentView
					.findViewById(R.id.txt_phone_num);
			ib_sound = (ImageButton) mFragmentView.findViewById(R.id.ib_sound);
			line_four_rela = (RelativeLayout) mFragmentView.findViewById(R.id.line_four_rela);
			txt_promat=(TextView) mFragmentView.findViewById(R.id.txt_promat);
			im_callIn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dialer_left_user_img_default));
			txt_prompt=(TextView) mFragmentView.findViewById(R.id.txt_prompt);
			btn_call_in_hold_down = (Button) mFragmentView
					.findViewById(R.id.btn_call_in_hold_down);
			// Because setTextNumber writes only to an empty field, a non-empty phoneNumber set
			// here stays in place through later calls.
			txt_phone_num.setText(phoneNumber);
			
			
		}

		private void widgetListener() {
			initGetData();

			onClick();
		}

		/**
		 * Not focusable, so the window takes no key focus and digits come only from the on-screen
		 * keypad. Touches outside pass to the windows behind it, and the lock-screen flags let it
		 * appear over the keyguard and turn the screen on.
		 */
		private WindowManager.LayoutParams getShowingParams() {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.x = 0;
			params.y = 0;
			params.format = PixelFormat.RGBA_8888;
			params.gravity = Gravity.TOP;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
					| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

			params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

			return params;
		}

		/**
		 * Multiplying before dividing keeps precision in integer math: 1280 * 40 / 100 gives 512.
		 */
		private int getHeight(Context context, int percentScreen) {
			int larger = getLarger(context);

			return larger * percentScreen / 100;
		}

		/**
		 * Using the longer side keeps the height the same in portrait and landscape. From 3.2 up
		 * the size comes from Display.getSize; below that from getHeight and getWidth.
		 */
		private int getLarger(Context context) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			final int larger;

			/** 3.2及其以上 */
			if (Utils.hasHoneycombMR2())
				larger = getLarger(display);
			/** 3.2以下 */
			else if (display.getHeight() > display.getWidth())
				larger = display.getHeight();
			else
				larger = display.getWidth();

			System.out.println("getLarger: " + larger);

			return larger;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
		private int getLarger(Display display) {
			final Point point = new Point();
			display.getSize(point);

			final int larger;

			/** 纵向 */
			if (point.y > point.x)
				larger = point.y;
			/** 横向 */
			else
				larger = point.x;

			return larger;
		}

		/**
		 * Bound to the looper of the thread that creates it in initGetData; it is used only to
		 * post the blink runnable.
		 */
		class MyHandle extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		}
		/**
		 * Disables view click sounds on the digit keys so only the DTMF tone is heard. Then it
		 * prepares the tone generator and image loader, starts the blink, sets up the volume bar
		 * and wakes the screen.
		 */
		private void initGetData() {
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
			// 关闭按键音效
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
			// 滚轴
			editText_num.setVerticalScrollBarEnabled(true);
			// 获取改变
			editText_num.addTextChangedListener(this);

			// 来电接听
			btn_call_in.setOnClickListener(this);
			ib_sound.setOnClickListener(this);
			btn_call_in_three.setOnClickListener(this);
			handles = new MyHandle();
			// 获取播放声音
			try {
				// The DTMF setting defaults to on (1) when absent. The generator plays at volume
				// 80 on the DTMF stream, and the Activity cast throws if the context is not an
				// Activity.
				mDTMFToneEnabled = Settings.System.getInt(
						mContext.getContentResolver(),
						Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
				synchronized (mToneGeneratorLock) {
					if (mDTMFToneEnabled && mToneGenerator == null) {
						mToneGenerator = new ToneGenerator(
								AudioManager.STREAM_DTMF, 80);
						((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_DTMF);

					}
				}
			} catch (Exception nfe) {
				// Any failure above turns tones off, so playTone returns at its first check.
				mDTMFToneEnabled = false;
				mToneGenerator = null;
			}
			//去掉提示
			txt_prompt.setVisibility(View.GONE);
		
			mBitmapUtils = BitmapHelp.getBitmapUtils(mContext);
			// 设置默认图片和压缩类型
			mBitmapUtils
					.configDefaultLoadFailedImage(R.drawable.dialer_left_user_img_default);
			mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			
			// 提示文字闪烁
			startPromptBlink();
			// The progress is set before the listener is attached, so the initial value triggers
			// no callback and sends nothing.
			sk_bar.setMax(3);
			sk_bar.setProgress(LASTSOUND);
			sk_bar.setOnSeekBarChangeListener(this);
			wakeUpAndUnlock(mContext);
		}

	   /**
	    * Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock is released at once
	    * and so is not held afterwards.
	    */
	   public void wakeUpAndUnlock(Context mContext)
	   { 
		   PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);    
		   PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|
		           PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");    
		   //Acquire the lock    
		   wl.acquire();     
		   //Release the lock    
		   wl.release();

	    } 
		
		/**
		 * Does nothing; click handling lives in onClick(View).
		 */
		private void onClick() {

		}

		
		/**
		 * The first colour change comes 300 ms after start; each later one is reposted 1000 ms
		 * apart until hide removes it.
		 */
		private void startPromptBlink() {	
			
				handles.postDelayed(promptBlinkRunnable, 300);
			
		  }
		/**
		 * Each run advances the phase and colour (1 blue, 2 yellow, 3 red, then back) and
		 * schedules the next run.
		 */
		private Runnable promptBlinkRunnable = new Runnable() {

		    @Override
		    public void run() {
		       if(promptColorPhase==1){
		    	   promptColorPhase=2;
		    	   txt_prompt.setTextColor(Color.YELLOW);
		       }else if(promptColorPhase==2){
		    	   promptColorPhase=3;
		    	   txt_prompt.setTextColor(Color.RED);
		       }else{
		    	   promptColorPhase=1; 
		    	   txt_prompt.setTextColor(Color.BLUE);
		       }
				handles.postDelayed(promptBlinkRunnable, 1000);
		    }
		};

		// 设定该验证的过滤器
		protected void setFilterActions() {
			// All three actions go to the same receiver, which expects a SocketMessage extra under
			// Custom.MSGKEY on each of them.
			IntentFilter filter = new IntentFilter();
			filter.addAction(BroadcastFilters.ACTION_TEST);
			filter.addAction(Custom.CONNECT_ACTIVE);
			filter.addAction("com.android.provider.contacts.updated.sync");
			mContext.registerReceiver(mBroadcastReceiver, filter);

		}

		// 接受广播
		BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				SocketMessage sMessage = intent.getParcelableExtra(Custom.MSGKEY);
				System.out.println("=======================收到的消息=ssssss"
						+ sMessage.getType());
				 
				String typedNumber ="";
				if(editText_num.getText().length()<0||editText_num.getText().length()==0){
					typedNumber ="";
				}else{
					
					typedNumber=editText_num.getText().toString();
				}
				switch (sMessage.getType()) {
				// Connection-success message: shows a toast and resets the caller image.
				case 999:
					// 连接成功的消息
					ToastUtil.showToast(mContext, "connect success.");

					im_callIn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dialer_left_user_img_default));
					break;

				// Incoming call: clears typed digits, shows the incoming row and the caller
				// number, marks isCallin and loads the contact photo for that number.
				case Custom.NOTIFICATION_MSG_CALL_IN:
					// 电话进来
					if(editText_num.getText().toString().length()>0){
						editText_num.setText("");
					}
					line_one.setVisibility(View.GONE);
					line_four_rela.setVisibility(View.VISIBLE);
					line_three.setVisibility(View.GONE);
					numMessage = sMessage.getMessage();
					setTextNumber(numMessage);
					txt_phone_num.setVisibility(View.VISIBLE);
					Log.v("aura","======================m1"+ "numMessage"+numMessage);
					btn_call.setVisibility(View.GONE);
					isCallin = true;
					im_callIn.setImageBitmap(ContactsUtils.getContactsPhoto(mContext,sMessage.getMessage()));
					break;
					
				// Ignored while already in the incoming state, so a repeated notice does not
				// rebuild the view.
				case Custom.NOTIFICATION_MSG_CALL_SHOCK:
					// 来电

					if (!isCallin) {
						openCallIn(sMessage.getMessage());
					}
					break;
				// Outgoing hang-up, incoming hang-up and missed call all close the overlay, which
				// also unregisters this receiver.
				case Custom.NOTIFICATION_MSG_CALL_OUT_HOLD_DOWN:
					hide(mContext);
					break;
				case Custom.NOTIFICATION_MSG_CALL_IN_HOLD_DOWN:
					hide(mContext);
					break;
				case Custom.NOTIFICATION_MSG_CALL_IN_MISS:
					hide(mContext);
					break;
				// Every status value closes the overlay. The flags and views are then reset to the
				// idle dialing layout and the typed field is cleared.
				case Custom.NOTIFICATION_MSG_TELPAD_STATUS:
					//有消息进来就关闭它
					if (sMessage.getMessage().equals("1")) {
						hide(mContext);
					} else if (sMessage.getMessage().equals("2")) {
						hide(mContext);
					} else {
						hide(mContext);
					}
					if (isCallin) {
						isCallin = false;
						line_four_rela.setVisibility(View.GONE);
						line_three.setVisibility(View.VISIBLE);
						txt_phone_num.setVisibility(View.GONE);
						setTextNumber(numMessage);
					}
					
					if(opencall){
						opencall=false;
						line_four_rela.setVisibility(View.GONE);
						txt_phone_num.setVisibility(View.GONE);
						mute=0;
						ib_sound.setBackgroundResource(R.drawable.dialer_middle_metu_down_song_btn);
						btn_call.setVisibility(View.VISIBLE);
						btn_call_in.setVisibility(View.GONE);
						line_one.setVisibility(View.GONE);
						im_callIn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dialer_left_user_img_default));
						txt_prompt.setVisibility(View.GONE);
					}
					
					
					editText_num.setText("");
					break;
				// The text must parse as an integer. setProgress fires onProgressChanged, which
				// updates the drawable and turns a 0 into 1.
				case Custom.NOTIFICATION_MSG_TELPAD_VOLUME:
					// 音量
					LASTSOUND=Integer.valueOf(sMessage.getMessage());
					sk_bar.setProgress(LASTSOUND);
					break;
				// setOpenCallView toggles: it ends the call view if one is open, otherwise opens
				// it; true also clears isCallin on close.
				case Custom.NOTIFICATION_MSG_CALL_OUT_HOLD_UP:
					// 切换通话状态
					setOpenCallView(true);
					break;

				// Flips mute between 0 and 1 and swaps the button icon to match; values other than
				// 0 and 1 change nothing.
				case Custom.NOTIFICATION_MSG_TYPE_MUTE:
					// 静音的消息

					switch (mute) {
					case 0:
						mute = 1;
						ib_sound
								.setBackgroundResource(R.drawable.dialer_middle_metu_down_btn);
						break;
					case 1:
						mute = 0;
						ib_sound
								.setBackgroundResource(R.drawable.dialer_middle_metu_down_song_btn);
						break;
					}
					break;
				// Answered call: hides the answer and hang-up buttons, starts the timer, sets
				// opencall and shows the typed number if the number field is empty.
				case Custom.NOTIFICATION_MSG_CALL_IN_HOLD_UP:
					// 控制来电接听
					btn_call_in_three.setVisibility(View.GONE);
					btn_call_in_hold_down.setVisibility(View.GONE);
					startChronometer(true);
					opencall=true;
					 
					Log.v("aura", "======================m1"+ "mage:"+ typedNumber);
					setTextNumber(typedNumber);
					txt_phone_num.setVisibility(View.VISIBLE);
					btn_call.setVisibility(View.GONE);				
					btn_call_in.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.VISIBLE);
					break;
				case Custom.NOTIFICATION_MSG_NETWORK_ERROR:
					//有消息进来就关闭它
					hide(mContext);
					break;
				default:
					break;

				}

			}

		};

		/**
		 * Like the incoming-call case, but it also sets opencall and leaves the typed field
		 * unchanged.
		 */
		public void openCallIn(String number) {
			line_four_rela.setVisibility(View.VISIBLE);
			line_three.setVisibility(View.GONE);
			txt_phone_num.setVisibility(View.VISIBLE);
			setTextNumber(number);
			numMessage = number;
			btn_call.setVisibility(View.GONE);				
			isCallin = true;
			opencall=true;
			im_callIn.setImageBitmap(ContactsUtils.getContactsPhoto(mContext, number));

		}

		/**
		 * Writes only into an empty field, so the first number shown sticks: with "123" present,
		 * setTextNumber("456") changes nothing.
		 */
		private void setTextNumber(String number) {
			if (TextUtils.isEmpty(txt_phone_num.getText())) {
				txt_phone_num.setText(number);
			}

		}
		
		/**
		 * Digit keys play a tone and append a character, the delete key sends DEL, and the call
		 * key sends MSG_TYPE_HAND_FREE with the typed number. Both answer keys send it empty, and
		 * the hang-up key sends MSG_TYPE_HOLD_DOWN.
		 */
		@Override
		public void onClick(View v) {
			String number = "";
			switch (v.getId()) {
			case R.id.btn_one:
				playTone(ToneGenerator.TONE_DTMF_1);
				setEditText("1");
				break;
			case R.id.btn_two:
				playTone(ToneGenerator.TONE_DTMF_2);
				setEditText("2");
				break;
			case R.id.btn_three:
				playTone(ToneGenerator.TONE_DTMF_3);
				setEditText("3");
				break;
			case R.id.btn_four:
				playTone(ToneGenerator.TONE_DTMF_4);
				setEditText("4");
				break;
			case R.id.btn_five:
				playTone(ToneGenerator.TONE_DTMF_5);
				setEditText("5");
				break;
			case R.id.btn_six:
				playTone(ToneGenerator.TONE_DTMF_6);
				setEditText("6");
				break;
			case R.id.btn_seven:
				playTone(ToneGenerator.TONE_DTMF_7);
				setEditText("7");
				break;
			case R.id.btn_eight:
				playTone(ToneGenerator.TONE_DTMF_8);
				setEditText("8");
				break;
			case R.id.btn_nine:
				playTone(ToneGenerator.TONE_DTMF_9);
				setEditText("9");
				break;
			case R.id.btn_zero:
				playTone(ToneGenerator.TONE_DTMF_0);
				setEditText("0");
				break;
			case R.id.btn_star:
				playTone(ToneGenerator.TONE_DTMF_S);
				setEditText("*");
				break;
			case R.id.btn_jing:
				// The # key plays TONE_DTMF_P.
				playTone(ToneGenerator.TONE_DTMF_P);
				setEditText("#");
				break;
			case R.id.img_phone_detele:
				keyPressed(KeyEvent.KEYCODE_DEL);
				break;
			case R.id.ib_sound:
				// Sends the current mute value; the local state flips only when the mute
				// notification comes back.
				sendPideMessage(Custom.MSG_TYPE_MUTE, mute+"", "");
				break;
			case R.id.btn_call:

				
				// An empty field sends an empty number.
				if(editText_num.getText().length()<0||editText_num.getText().length()==0){
					number ="";
				}else{
					
					number=editText_num.getText().toString();
				}
				sendPideMessage(Custom.MSG_TYPE_HAND_FREE, number, "");

				break;
			case R.id.btn_call_in:
				sendPideMessage(Custom.MSG_TYPE_HAND_FREE, "", "");
				break;
			case R.id.btn_call_in_three:
				sendPideMessage(Custom.MSG_TYPE_HAND_FREE, "", "");

				break;
			case R.id.btn_call_in_hold_down:
				sendPideMessage(Custom.MSG_TYPE_HOLD_DOWN, "", "");
				break;

			default:

				break;

			}
			// Keeps the caret at the end after any text change above.
			editText_num.setSelection(editText_num.length());
		}
		
	

		// 发送过去的信息
		private void sendPideMessage(int messageType, String content, String name) {
			send_message_Type = messageType;
			send_message = content;
			SocketMessage message=new SocketMessage();
			message.setMessage(content);
			message.setType(messageType);
			String  data=JsonUitl.objectToString(message);
			Log.v("TAG",
					"======================messageType==" + data);
			new LocalUDPDataSender.SendCommonDataAsync(mContext, data, 0, false) {
				@Override
				protected void onPostExecute(Integer code) {
					// 记录发送结果
					if (code != 0) {
						Log.v("TAG",
								"======================数据发送失败。错误码是：" + code + "！");
					} else {
						Log.v("TAG",
								"======================数据已成功发出！");
					}
				}
			}.execute();
				
		}

		/**
		 * KEYCODE_P appends a literal "P"; other codes go to the EditText's onKeyDown, which for
		 * DEL removes the character before the caret.
		 */
		private void keyPressed(int keyCode) {

			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			if (keyCode == KeyEvent.KEYCODE_P) {
				editText_num.setText(editText_num.getText().toString() + "P");
				editText_num.setSelection(editText_num.length());
			} else {
				editText_num.onKeyDown(keyCode, event);
			}

		}

		/**
		 * Returns early when tones are off, when the ringer is silent or vibrate, or when there is
		 * no generator; the lock keeps hide() from releasing the generator mid-call.
		 */
		private void playTone(int tone) {
			if (!mDTMFToneEnabled) {
				return;
			}

			AudioManager audioManager = (AudioManager) mContext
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
		 * Appends the digit to the trimmed text. The fixed sequence in the check clears the field
		 * and opens the login screen. While ringing, typing is refused with a toast.
		 */
		private void setEditText(String digit) {
			// 手动输入号码
			StringBuilder result = new StringBuilder(editText_num.getText().toString().trim());
			result.append(digit);
			if(result.toString().equals("##**##")){
				editText_num.setText("");
				//打开登录界面
				IntentUtil.gotoActivity(mContext, LoginActivity.class);
			} else if (!isCallin) {// 如果电话进来时，不输入号码，只操作功能
				editText_num.setText(result.toString());
				setTextNumber(result.toString());
			} else {
				ToastUtil
						.showToast(mContext, "In the call in, only operational Answer");

			}
			// 通话状态下发送信息
			if (opencall) {
				sendPideMessage(Custom.MSG_TYPE_INPUT_NUM, digit, "");
			}
			
			Log.v("TAG",
					"================opencall"
							+ opencall);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Non-empty text shows row one and hides rows three and four. Empty text shows row four
		 * during a call and row three when idle.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!s.toString().equals("")) {

				line_one.setVisibility(View.VISIBLE);
				line_four_rela.setVisibility(View.GONE);
				line_three.setVisibility(View.GONE);
			
			} else {

				line_one.setVisibility(View.GONE);
				if(opencall){
					line_three.setVisibility(View.GONE);
					line_four_rela.setVisibility(View.VISIBLE);
				}else{
					line_four_rela.setVisibility(View.GONE);
					line_three.setVisibility(View.VISIBLE);
				}

			}
		}

		/**
		 * Ending a call clears the field, number and timer, resets mute and the image, and clears
		 * send_message. Starting one uses send_message, the last content sent: empty shows the
		 * keypad row, otherwise the number and its contact photo.
		 */
		private void setOpenCallView(boolean isPhone) {
			if (opencall) {
				// 通话状态
				opencall=false;
				editText_num.setText("");
				line_four_rela.setVisibility(View.GONE);
				txt_phone_num.setVisibility(View.GONE);
				mute=0;
				ib_sound
				.setBackgroundResource(R.drawable.dialer_middle_metu_down_song_btn);
				startChronometer(false);
				btn_call.setVisibility(View.VISIBLE);				
				btn_call_in.setVisibility(View.GONE);
				line_one.setVisibility(View.GONE);
				send_message="";
				im_callIn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dialer_left_user_img_default));
				txt_prompt.setVisibility(View.GONE);
				if(isPhone){
					isCallin = false;
				}

			} else {
				txt_prompt.setVisibility(View.VISIBLE);
				opencall = true;
				setTextNumber(send_message);

				if (isCallin) {
					setTextNumber(send_message);
					line_four_rela.setVisibility(View.VISIBLE);
					txt_phone_num.setVisibility(View.VISIBLE);
					line_one.setVisibility(View.GONE);
					isCallin = false;
				} else {
					if (send_message.equals("")) {
						line_four_rela.setVisibility(View.GONE);
						line_one.setVisibility(View.VISIBLE);
						txt_phone_num.setVisibility(View.GONE);
					} else {
						line_four_rela.setVisibility(View.VISIBLE);
						txt_phone_num.setVisibility(View.VISIBLE);
						line_one.setVisibility(View.GONE);
						setTextNumber(send_message);
						im_callIn.setImageBitmap(ContactsUtils
								.getContactsPhoto(mContext, send_message));
					}
				}
				line_three.setVisibility(View.GONE);

				startChronometer(true);
				btn_call.setVisibility(View.GONE);				
				btn_call_in.setVisibility(View.VISIBLE);
			}

		}

		/**
		 * Turning on resets the base to now. Turning off stores elapsed seconds in time: base
		 * 10000 ms, now 75000 ms gives 65.
		 */
		private void startChronometer(boolean on) {
			if (on) {
				openclock = true;
				chronometer.setVisibility(View.VISIBLE);
				ib_sound.setVisibility(View.VISIBLE);
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.start();
			} else {
				openclock = false;
			    time=(SystemClock.elapsedRealtime() - chronometer.getBase())/1000;
				chronometer.setVisibility(View.GONE);
				ib_sound.setVisibility(View.GONE);
				chronometer.stop();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
