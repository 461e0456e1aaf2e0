/*
 * Shows the stored favorites as a swipe-to-delete list and keeps them in step with two remote
 * sources. Database reads, writes and deletes run as DataBaseExecutor tasks, which finish by
 * posting message 0 to MyHandle. MyHandle takes the loaded list if one is attached, removes
 * duplicates and rebuilds the adapter. The Sync button asks over HTTP for permission and a count,
 * then fetches pages into mCurShowList until the count is reached, and overwrites the table. A
 * socket exchange does a similar job: a type 11 message announces the count, and MESSAGE_FAVORETES
 * replies are appended until they match it.
 */
package com.privelor.smartdialer.fragment;

import android.content.Context;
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

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.activity.BaseApplication;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.adapter.FavoretesAdapter;
import com.privelor.smartdialer.bean.CallsLogBean;
import com.privelor.smartdialer.biz.ProjectBiz;
import com.privelor.smartdialer.biz.RequestCallBackEx;
import com.privelor.smartdialer.executor.DataBaseExecutor;
import com.privelor.smartdialer.server.bean.CallLogEntity;
import com.privelor.smartdialer.server.bean.FavoritesEntity;
import com.privelor.smartdialer.server.bean.dao.FavoritesEntityDao;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.socket.common.Custom;
import com.privelor.smartdialer.utils.DialogUtil;
import com.privelor.smartdialer.utils.JsonUitl;
import com.privelor.smartdialer.utils.SpUtil;
import com.privelor.smartdialer.utils.ToastUtil;
import com.privelor.smartdialer.view.TitleView;
import com.privelor.smartdialer.widget.CustomDialog;
import com.privelor.smartdialer.widget.swipemenulistview.SwipeMenu;
import com.privelor.smartdialer.widget.swipemenulistview.SwipeMenuCreator;
import com.privelor.smartdialer.widget.swipemenulistview.SwipeMenuItem;
import com.privelor.smartdialer.widget.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements
		FavoretesAdapter.OnShowItemClickListener {

	private SwipeMenuListView mListView;
	private List<CallsLogBean> mDataList;
	private TextView mEmptyView;
	private List<CallsLogBean> selectList;
	private LinearLayout lay;
	private FavoretesAdapter mFavoretesAdapter;
	private static boolean isShow = false;
	private LinearLayout linearLayout;
	TitleView view_title;
	public CustomDialog progressDialog = null;
	/**
	 * Zero-based index of the next page to request, sent as text and set back to 0 once a full
	 * sync completes.
	 */
	int mPage = 0;
	/**
	 * Count reported by the permission query; paging stops when mCurShowList reaches exactly this
	 * size.
	 */
	int mTotalSize = 0;
	int mRequestSize = 20;
	/**
	 * Favorite count from the last type 11 socket message, kept as text and parsed again each time
	 * a MESSAGE_FAVORETES reply arrives.
	 */
	String messageSize = null;
	protected int direction;
	protected float mCurrentY;
	protected float mFirstY;
	protected boolean mShow;
	private int mTouchShop;
	public boolean mShowLineout = false;

	@Override
	protected void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		SocketMessage sMessage = intent
				.getParcelableExtra(Custom.MSGKEY);
		System.out.println("=======================Contact="
				+ sMessage.getType());
		switch (sMessage.getType()) {
		case 11:
			// A count of zero ends the exchange; any other count empties the collection buffer and
			// asks the server for the favorites with an empty body.
			messageSize = sMessage.getMessage();
			if (Integer.valueOf(messageSize) != 0) {
				mCurShowList.clear();
				sendPideMessage(Custom.MESSAGE_FAVORETES, "");
			}
			break;
		case Custom.MESSAGE_FAVORETES:
			if (sMessage.getMessage().equals("no_permission")) {
				DialogUtil.showMessagePermission(mMainActivity);
			} else {
				List<FavoritesEntity> entities = JsonUitl
						.stringToList(sMessage.getMessage(),
								FavoritesEntity.class);
				// Replies are appended as they arrive, and the list is saved only when the running
				// total equals the announced count. A copy is saved so later changes to
				// mCurShowList do not reach the pending task.
				mCurShowList.addAll(entities);
				if (Integer.valueOf(messageSize) == mCurShowList.size()) {
					saveList(new ArrayList<FavoritesEntity>(mCurShowList));
				}
			}
			break;
		case Custom.NOTIFICATION_MSG_NETWORK_ERROR:
			// Closes any sync dialog still showing before telling the user the service is gone.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			DialogUtil.showServiceDisconnects(mMainActivity);
			break;

		default:
			break;
		}
	}

	/**
	 * Working list shared by both syncs, the handler and the duplicate removal; MyHandle replaces
	 * it with each list loaded from the database.
	 */
	private List<FavoritesEntity> mCurShowList = new ArrayList<FavoritesEntity>();

	/**
	 * 操作数据
	 * 
	 * @param list
	 */
	private void saveList(final List<FavoritesEntity> list) {
		// Writes the entries in one transaction, then posts message 0 with no list, so the handler
		// dedupes and shows mCurShowList as it stands.
		DataBaseExecutor.addTask(new Runnable() {

			@Override
			public void run() {
				dao.insertOrReplaceInTx(list);
				if (handles != null) {
					handles.sendEmptyMessage(0);
				}
			}
		});
	}

	MainActivity mMainActivity;

	/**
	 * 加载显示数据
	 */
	private void loadAllData() {
		// Deletion, a finished HTTP sync and onResume all end here, so their results are redrawn
		// from the database.
		DataBaseExecutor.addTask(new Runnable() {

			@Override
			public void run() {
				// The new list goes to the handler, which swaps it in on the main thread, then
				// dedupes and redraws from it.
				// A copy, as sync and push add to this list.
				List<FavoritesEntity> loaded = new ArrayList<FavoritesEntity>(dao.loadAll());
				if (handles != null) {
					handles.obtainMessage(0, loaded).sendToTarget();
				}

			}
		});
	}

	/**
	 * Removes the stored favorite matching the entity built from the list row, then queues a fresh
	 * load so the list redraws without it.
	 */
	protected void deleteEntry(final FavoritesEntity entity) {
		DataBaseExecutor.addTask(new Runnable() {

			@Override
			public void run() {
				dao.delete(entity);
				loadAllData();
			}
		});
	}

	/**
	 * Set when the fragment is constructed, from the application's DAO session; used by every task
	 * and by the handler.
	 */
	private FavoritesEntityDao dao = BaseApplication.getBaseApplication()
			.getDaoSession().getFavoritesEntityDao();

	@Override
	protected View getViews() {
		return View.inflate(context, R.layout.callslog_layout, null);
	}
	
	TextView tvBack = null;
	TextView cancel_txt = null;

	@Override
	protected void findViews() {
		view_title = (TitleView) findViewById(R.id.view_title);
		mListView = (SwipeMenuListView) findViewById(R.id.id_listview);
		mDataList = new ArrayList<CallsLogBean>();
		selectList = new ArrayList<CallsLogBean>();
		mEmptyView = (TextView) findViewById(R.id.id_empty);
		lay = (LinearLayout) findViewById(R.id.button_group);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		mListView.setEmptyView(mEmptyView);
		mListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.bg_grays)));
		mListView.setDividerHeight(1);

	}

	private void getQueryAuthority() {
		ProjectBiz.QueryAuthority("favorite", new RequestCallBackEx<String>() {

			@Override
			public void onSuccessEx(ResponseInfo<String> responseInfo) {
				// The body is expected to be JSON with "permission" and "size" fields; an empty
				// body only closes the dialog.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					System.out.println("================1responseInfo:"
							+ responseInfo.result);
					JSONObject mJSONObject = null;
					try {
						mJSONObject = new JSONObject(responseInfo.result);
						String permission = mJSONObject
								.getString("permission");
						String size = mJSONObject
								.getString("size");
						int mSize = Integer.valueOf(size);
						// Permission "0" refuses the sync. A positive size clears the buffer,
						// records the total and starts paging from the current mPage. A size of
						// zero or less reports empty data. Every branch that does not start paging
						// closes the dialog.
						if (permission.equals("0")) {
							DialogUtil.showMessagePermission(mMainActivity);
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} else if (mSize > 0) {
							mCurShowList.clear();
							mTotalSize = mSize;
							getFavoriteData(mRequestSize);
						} else {
							ToastUtil.showToast(mMainActivity,
									"The data is empty");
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
				} else {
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
	protected void widgetListener() {
		loadAllData();
		titleView.setLeftBtn("Sync", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sync only runs while mMainActivity reports a connection.
				if (!mMainActivity.isConnect()) {
					ToastUtil.showToast(mMainActivity,
							"Not connected to fixed telephone");
					return;
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The dialog stays up until the query or the paging reaches an end.
				progressDialog.show();
				getQueryAuthority();
			}
		});
		// Each row gets a single menu item: a red delete button 90 dp wide with the delete icon.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		mListView.setMenuCreator(creator);
		mListView.setSwipeDirection(1);

		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				// The shown row's entry: mCurShowList may have changed since the list was drawn.
				CallLogEntity row = (CallLogEntity) mFavoretesAdapter.getItem(position);
				// Only the id, name and number are carried over from the shown row into the entity
				// to delete.
				final FavoritesEntity entity = new FavoritesEntity(row.getId(), row.getName(), row.getNumber());
				if (entity != null) {
					deleteEntry(entity);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row dials its number through MainActivity, passing the name along.
				CallLogEntity call = (CallLogEntity) mFavoretesAdapter.getItem(position);
				mMainActivity.CallNumber(call.getNumber(), call.getName());
			}
		});

	}

	protected void getFavoriteData(int size) {
		ProjectBiz.getFavorite(mPage + "", size + "",
				new RequestCallBackEx<String>() {

					@Override
					public void onSuccessEx(ResponseInfo<String> responseInfo) {
						System.out
								.println("=============================2:"
										+ responseInfo.result);
						if (!TextUtils.isEmpty(responseInfo.result)) {
							List<FavoritesEntity> entities = JsonUitl
									.stringToList(responseInfo.result, FavoritesEntity.class);
							if (entities.size() > 0) {
								// The whole buffer is written again after each page, so stored
								// rows grow page by page even if paging later stops short.
								mCurShowList.addAll(entities);
								dao.insertOrReplaceInTx(mCurShowList);
								if (mCurShowList.size() == mTotalSize) {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									mPage = 0;
									mRequestSize = 20;
									// Every page is in: they replace the stored favorites.
									dao.deleteAll();
									dao.insertOrReplaceInTx(mCurShowList);
									loadAllData();
								} else {
									// Pages are fetched one after another until the collected
									// count equals mTotalSize exactly, or a page comes back
									// empty. With 45 favorites and 20 per page, pages 0, 1 and 2
									// bring 20, 20 and 5, and the total of 45 ends the loop.
									mPage++;
									getFavoriteData(mRequestSize);
								}
							} else {
								// An empty page ends the paging early without clearing or
								// replacing the table.
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
									mPage = 0;
								}
							}
						} else {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
								mPage = 0;
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out
								.println("=============================:"
										+ msg);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
							mPage = 0;
						}
					}
				});
	}

	@Override
	protected void init() {
		view_title.setTitle("Favorites");
		// The host must be a MainActivity. The progress dialog cannot be cancelled, so only the
		// sync code closes it.
		mMainActivity = (MainActivity) getActivity();
		progressDialog = new CustomDialog(mMainActivity);
		progressDialog.setCancelable(false);
		progressDialog.setProgress("Please wait ...");
	}

	private MyHandle handles;

	@Override
	public void initGetData() {
		// The Handler binds to the Looper of the thread calling initGetData; until then, task
		// results are not posted.
		handles = new MyHandle();
	}

	class MyHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A message without a list, such as the one from saveList, keeps the current
				// mCurShowList.
				if (msg.obj != null) {
					mCurShowList = (List<FavoritesEntity>) msg.obj;
				}
				// drop duplicate entries (same name and number)
				for (int i = 0; i < mCurShowList.size() - 1; i++) {
					for (int j = mCurShowList.size() - 1; j > i; j--) {
						if (mCurShowList.get(j).getName()
								.equals(mCurShowList.get(i).getName())) {
							if (mCurShowList.get(j).getNumber()
									.equals(mCurShowList.get(i).getNumber())) {
								FavoritesEntity duplicate = mCurShowList
										.get(j);
								mCurShowList.remove(j);
								dao.delete(duplicate);
							}
						}
					}
				}
				// Rows are copied in the same order as mCurShowList; the click and swipe listeners
				// read the shown row from the adapter.
				List<CallLogEntity> mDataList = new ArrayList<CallLogEntity>();
				if (mCurShowList.size() > 0) {
					for (FavoritesEntity favorite : mCurShowList) {
						CallLogEntity bean = new CallLogEntity();
						bean.setId(favorite.getId());
						bean.setName(favorite.getName());
						bean.setNumber(favorite.getNumber());
						mDataList.add(bean);
					}
				}
				updateListAdapter(mDataList);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Builds a client-to-server socket message stamped with the host IP from SpUtil and hands it
	 * to the application to send.
	 */
	private void sendPideMessage(int messageType, String mage) {
		SocketMessage message = new SocketMessage();
		message.setFrom("client");
		message.setTo("server");
		message.setMessage(mage);
		message.setType(messageType);
		message.setUserIp(SpUtil.getHostIP());
		BaseApplication.getBaseApplication().sendMessageToServer(message);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume picks up database changes made while the fragment was not
		// shown.
		loadAllData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private int checkNum;

	@Override
	public void onShowItemClick(CallsLogBean bean) {
	}

	private List<CallLogEntity> mCurShowListCopy = new ArrayList<CallLogEntity>();

	/**
	 * Each call builds a new adapter over the given rows and keeps a separate copy in
	 * mCurShowListCopy; this fragment is registered for show-item clicks, which it ignores.
	 */
	public void updateListAdapter(List<CallLogEntity> mDataLists) {
		mCurShowListCopy.clear();
		mCurShowListCopy.addAll(mDataLists);
		mFavoretesAdapter = new FavoretesAdapter(context, mDataLists);
		mListView.setAdapter(mFavoretesAdapter);
		mFavoretesAdapter.setOnShowItemClickListener(MineFragment.this);
	}

	/**
	 * Converts through the display metrics: 90 dp at density 2.0 gives 180 px, and the cast drops
	 * any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
