/*
 * Shows the call log kept in the local database, filled from two sources: socket pushes in
 * onReceive (a type-11 total, then batches) and an HTTP sync started by Sync (a permission and
 * size query, then paged requests). Database reads and writes are queued on DataBaseExecutor's
 * pool. Each finished load posts message 0 to MyHandle, which sorts by TimeComparator, reverses,
 * fills in contact names and binds a new adapter. mCurShowList is shared state: it holds the rows
 * last bound and also collects incoming batches or pages, while messageSize, mPage and mTotalSize
 * carry progress between callbacks. Swipe delete and Clear change the database and then reload.
 */
package com.privelor.smartdialer.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.activity.BaseApplication;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.adapter.CallsLogAdapter;
import com.privelor.smartdialer.bean.CallsLogBean;
import com.privelor.smartdialer.bean.ContactsPhoneBean;
import com.privelor.smartdialer.bean.TimeComparator;
import com.privelor.smartdialer.biz.ProjectBiz;
import com.privelor.smartdialer.biz.RequestCallBackEx;
import com.privelor.smartdialer.executor.DataBaseExecutor;
import com.privelor.smartdialer.server.bean.CallLogEntity;
import com.privelor.smartdialer.server.bean.dao.CallLogEntityDao;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.socket.common.Custom;
import com.privelor.smartdialer.utils.DialogUtil;
import com.privelor.smartdialer.utils.JsonUitl;
import com.privelor.smartdialer.utils.ToastUtil;
import com.privelor.smartdialer.view.CustomAlertDialog;
import com.privelor.smartdialer.widget.CustomDialog;
import com.privelor.smartdialer.widget.swipemenulistview.SwipeMenu;
import com.privelor.smartdialer.widget.swipemenulistview.SwipeMenuCreator;
import com.privelor.smartdialer.widget.swipemenulistview.SwipeMenuItem;
import com.privelor.smartdialer.widget.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallsLogListFragment extends BaseFragment {

	private SwipeMenuListView mListView;
	private LinearLayout lay;

	private List<CallsLogBean> mDataList;
	private List<CallsLogBean> selectList;

	TextView tvBack = null;

	private CallsLogAdapter callsLogAdapter;
	private TextView mEmptyView;
	MainActivity mMainActivity;

	protected int direction;
	protected float mCurrentY;
	protected float mFirstY;
	protected boolean mShow;

	public boolean mShowLineout = false;
	/**
	 * Total from the last type-11 message, kept as text and parsed again for every later call-log
	 * batch.
	 */
	String messageSize = null;
	/**
	 * Replaced with a new list, not cleared, when a push or sync starts collecting, so the adapter
	 * keeps the list it was given.
	 */
	private List<CallLogEntity> mCurShowList = new ArrayList<>();
	private CallLogEntityDao dao = BaseApplication.getBaseApplication().getDaoSession().getCallLogEntityDao();

	public CustomDialog progressDialog = null;
	/**
	 * Zero-based index of the next sync page; it is set back to 0 when a sync completes or stops.
	 */
	int mPage = 0;
	/**
	 * Entry count reported by the authority query; the sync finishes when the collected count
	 * reaches exactly this value.
	 */
	int mTotalSize = 0;
	int mRequestSize = 20;
	/**
	 * Created in init before the first load; each background task checks it for null before
	 * posting.
	 */
	private MyHandle handles;

	@Override
	protected void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// The intent must carry a SocketMessage under Custom.MSGKEY; its type is read without a
		// null check.
		SocketMessage sMessage = intent.getParcelableExtra(Custom.MSGKEY);
		System.out.println("=======================Callsssss="+sMessage.getType());
		switch (sMessage.getType()) {
			case Custom.MESSAGE_CALLLOG:
				// A no_permission payload only shows the permission dialog, and nothing is added.
				if(sMessage.getMessage().equals("no_permission")){
					DialogUtil.showMessagePermission(mMainActivity);
					return;
				}
				// Each batch is appended. With a total of 30 and batches of 20 and 10, the size
				// after the second batch is 30, and a copy replaces the table. This needs a
				// type-11 message first, because Integer.valueOf is called on messageSize, and the
				// Integer is unboxed, so == compares values.
				List<CallLogEntity> entities = JsonUitl.stringToList(sMessage.getMessage(), CallLogEntity.class);
				mCurShowList.addAll(entities);
				if(Integer.valueOf(messageSize) == mCurShowList.size()){
					saveList(new ArrayList<>(mCurShowList));
				}
				break;
			case 11:
				// Announced total for the batches that follow. A non-zero total starts a fresh
				// accumulation in a new list, so the shown one stays whole; zero leaves the list
				// untouched.
				messageSize=sMessage.getMessage();
				if(Integer.valueOf(messageSize) != 0){
					mCurShowList = new ArrayList<>();
				}
				break;
			// A network error only closes the progress dialog and leaves the list as it is.
			case Custom.NOTIFICATION_MSG_NETWORK_ERROR:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected View getViews() {
		return View.inflate(context, R.layout.callslog_layout, null);
	}

	@Override
	protected void findViews() {
		mListView = (SwipeMenuListView) findViewById(R.id.id_listview);
		mDataList = new ArrayList<CallsLogBean>();
		selectList = new ArrayList<CallsLogBean>();
		mEmptyView = (TextView) findViewById(R.id.id_empty);
		lay = (LinearLayout) findViewById(R.id.button_group);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		// The empty-text view is shown whenever the adapter has no rows.
		mListView.setEmptyView(mEmptyView);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.bg_grays)));
		mListView.setDividerHeight(1);
	}

	@Override
	protected void init() {
		// Created first because loadAllData posts to it, and the no-argument Handler binds to the
		// looper of the thread that runs init.
		handles=new MyHandle();
		loadAllData();
		mMainActivity=(MainActivity) getActivity();
		progressDialog = new CustomDialog(mMainActivity);
		// The dialog is not cancelable, so only the sync callbacks and the Sync button close it.
		progressDialog.setCancelable(false);
		progressDialog.setProgress("Please wait ...");
	}

	@Override
	public void initGetData() {
		tvBack = (TextView) findViewById(R.id.del);
		titleView.setTitle("Call log");
		titleView.setRightBtn("Clear", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleView.getLeftBtnText();
				titleView.getRightBtnText();
				// Clear does nothing when no rows are held, and it asks for confirmation only
				// while the activity reports a connection.
				if(mCurShowList.size() == 0){
					return;
				}
				if(mMainActivity.isConnect()){
					CustomAlertDialog.showDialog(getActivity(), "Delete All Calls ?",
							getString(R.string.enter), getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only the positive button deletes; the dialog is dismissed
									// for every button.
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											deleteAllData();
											break;
										default:
											break;
									}
									dialog.dismiss();
								}
							});
				}else{
					ToastUtil.showToast(mMainActivity, "Not connected to fixed telephone");
				}
			}
		});

		titleView.setLeftBtn("Sync", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strTop = titleView.getLeftBtnText();
				titleView.getRightBtnText();
				// Sync acts only while the left button reads "Sync". Dismissing before show
				// restarts a dialog that is already open, and then the authority query begins.
				if (strTop.equals("Sync")) {
					if(mMainActivity.isConnect()){
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						progressDialog.show();
						getQueryAuthority();

					}else{
						ToastUtil.showToast(mMainActivity, "Not connected to fixed telephone");
					}
				}

			}
		});

		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectList == null || selectList.size() <= 0) {
					Toast.makeText(getActivity(), "请选择条目", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	protected void widgetListener() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		mListView.setSwipeDirection(1);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The shown row's entry: mCurShowList may be a push or sync still being collected.
				CallLogEntity entity = (CallLogEntity) callsLogAdapter.getItem(position);
				if (entity != null) {
					deleteEntry(entity);//删除数据库记录
				}
				return false;
			}
		});

		// set SwipeListener
		mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
			@Override
			public void onMenuOpen(int position) {
			}

			@Override
			public void onMenuClose(int position) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The entity comes from the adapter position. An empty or null number gives a
				// toast; otherwise the activity dials with the number and the resolved name.
				CallLogEntity call = (CallLogEntity) callsLogAdapter.getItem(position);
				if (call.getNumber() == null || call.getNumber().equals("")) {
					ToastUtil.showToast(mMainActivity, "This is Unknown Number");
				} else {
					mMainActivity.CallNumber(call.getNumber(), call.getName());
				}

			}
		});
	}

	private int dp2px(int dp) {
		// Converts using the screen density and truncates: 90 dp at density 2.0 gives 180 px, and
		// at 1.5 gives 135 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private LinearLayout linearLayout;



	/**
	 * Changes the given entities in place. Each row is checked against every contact that has both
	 * a name and a number. When the normalized numbers are equal, the contact's name is written
	 * over the row's name, so the last matching contact wins; for example "(012) 345-6789" matches
	 * "0123456789". A new adapter is built on every call.
	 */
	public void updateListAdapter(List<CallLogEntity> mDataLists) {

		if(mDataLists.size()>0){
			List<ContactsPhoneBean> mList= BaseApplication.myApplication.getConnectData();
			if(mList.size()>0){
				for(int i=0;i<mDataLists.size();i++){
					for (int j = 0; j < mList.size(); j++) {
						if(!TextUtils.isEmpty(mList.get(j).getName())&&!TextUtils.isEmpty(mList.get(j).getNumber())&&!TextUtils.isEmpty(mDataLists.get(i).getNumber())&&removeAllSpace(mList.get(j).getNumber()).equals(removeAllSpace(mDataLists.get(i).getNumber()))){//有姓名
							mDataLists.get(i).setName(mList.get(j).getName());
						}

					}
				}
			}
		}
		callsLogAdapter = new CallsLogAdapter(context, mDataLists);
		mListView.setAdapter(callsLogAdapter);
	}
	/**
	 * Strips only spaces, hyphens and parentheses, so "+" and dots stay; a null value throws.
	 */
	public String removeAllSpace(String value){
		return value.replace(" ", "").replace("-", "")
				.replace("(", "").replace(")", "");
	}
	private void loadAllData() {

		DataBaseExecutor.addTask(new Runnable() {
			@Override
			public void run() {
				// The freshly loaded list goes to the handler, which points the field at it on the
				// main thread. A copy, as the list is added to later.
				List<CallLogEntity> loaded = new ArrayList<>(dao.loadAll());
				if(handles!=null){
					handles.obtainMessage(0, loaded).sendToTarget();
				}
			}
		});
	}
	/**
	 * Replaces the whole table with the given copy on the pool. It then posts message 0 with no
	 * obj, so the handler shows the in-memory mCurShowList instead of reading the table back.
	 */
	private void saveList(final List<CallLogEntity> list) {
		DataBaseExecutor.addTask(new Runnable() {
			@Override
			public void run() {

				dao.deleteAll();
				dao.insertOrReplaceInTx(list);
				if(handles!=null){
					handles.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * The reload is queued from inside the task, after deleteAll returns, so it reads the emptied
	 * table and the empty view appears.
	 */
	protected void deleteAllData() {

		DataBaseExecutor.addTask(new Runnable() {
			@Override
			public void run() {
				dao.deleteAll();
				loadAllData();
			}
		});
	}

	/**
	 * Removes the row matching the entity and then queues a reload, which runs only after the
	 * delete is done.
	 */
	protected void deleteEntry(final CallLogEntity entity) {

		DataBaseExecutor.addTask(new Runnable() {
			@Override
			public void run() {
				dao.deleteInTx(entity);
				loadAllData();
			}
		});
	}
	/**
	 * Requests page mPage of the given size and recurses for the next page until the
	 * accumulated count equals mTotalSize. Example: total 45, page size 20, pages 0, 1, 2
	 * return 20, 20, 5; after page 2 all 45 are inserted. An empty page, empty body or failure
	 * ends the sync.
	 */
	private void getMessageCallsLog(int size) {
		ProjectBiz.getCallsLogList(mPage+"", size+"", new RequestCallBackEx<String>() {

			@Override
			public void onSuccessEx(ResponseInfo<String> responseInfo) {
				System.out.println("============================="+"2:"+responseInfo.result);
				if (!TextUtils.isEmpty(responseInfo.result)) {
					List<CallLogEntity> entities = JsonUitl.stringToList(responseInfo.result, CallLogEntity.class);
					if (entities.size() > 0) {
						// Each further page is requested from inside this callback, so pages are
						// fetched one after another, never in parallel.
						mCurShowList.addAll(entities);
						if (mCurShowList.size() == mTotalSize) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// The table is cleared only now that every page is in, so a failed
							// or short sync keeps it.
							dao.deleteAll();
							dao.insertInTx(mCurShowList);
							mCurShowList.clear();
							// Resets paging so the next sync starts again at page 0 with a page
							// size of 20.
							mPage=0;
							mRequestSize=20;
							// The reload reads the rows just inserted and shows them sorted.
							loadAllData();
						} else {
							mPage++;
							getMessageCallsLog(mRequestSize);
						}
					} else {
						// An empty page or an empty body stops the sync. mPage returns to 0 only
						// if the dialog was still showing.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
							mPage=0;

						}
					}
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						mPage=0;

					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("============================="+":"+msg);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					mPage=0;
				}
			}
		});

	}
	/**
	 * Asks whether call-log access is allowed and how many entries exist. Permission "0" shows the
	 * permission dialog. A positive size starts paging; the pages replace the table once all are
	 * in. Any other size clears local data and shows the empty list. A missing field lands in the
	 * JSONException branch, which only closes the dialog.
	 */
	private void getQueryAuthority() {
		ProjectBiz.QueryAuthority("callLog", new RequestCallBackEx<String>() {
			@Override
			public void onSuccessEx(ResponseInfo<String> responseInfo) {
				System.out.println("================1responseInfo:"+responseInfo.result);
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JSONObject mJSONObject;
					try {
						mJSONObject = new JSONObject(responseInfo.result);
						String permission=mJSONObject.getString("permission");
						// Size is read before permission is checked, so a reply with permission
						// "0" but no size still ends in the JSONException branch.
						String size=mJSONObject.getString("size");
						int mSize=Integer.valueOf(size);
						if(permission.equals("0")){
							DialogUtil.showMessagePermission(mMainActivity);
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}else if(mSize>0){
							// A new list collects the pages, so the rows already bound stay
							// unchanged while paging runs.
							mCurShowList = new ArrayList<>();
							mTotalSize=mSize;
							System.out.println("================1mContactsSize:"+mTotalSize);
							getMessageCallsLog(mRequestSize);


						}else{
							ToastUtil.showToast(mMainActivity,"The data is empty");
							// The bound list is cleared at once, and the table is emptied in this
							// callback before the reload shows the empty view.
							mCurShowList.clear();
							dao.deleteAll();
							loadAllData();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}else{
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * A public way to reload; each call queues one more load task.
	 */
	public void refreshView(){
		loadAllData();
	}

	/**
	 * Message 0 means the list is ready to show; a reload passes its list as obj.
	 */
	class MyHandle  extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 with obj from loadAllData replaces the field; without obj, from saveList,
			// the current list is kept. Either way the list is sorted, reversed to the opposite of
			// TimeComparator's order, and bound again.
			switch (msg.what){
				case 0:
					if(msg.obj!=null){
						mCurShowList=(List<CallLogEntity>) msg.obj;
					}
					Collections.sort(mCurShowList, new TimeComparator());
					Collections.reverse(mCurShowList);
					updateListAdapter(mCurShowList);
					break;
				default:break;
			}
		}
	}
}
