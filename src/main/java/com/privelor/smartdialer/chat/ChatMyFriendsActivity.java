/*
 * Screen that shows the friends list, filled on demand from the server. The adapter is bound once
 * to mList. Pressing the title bar's right button starts the request and shows a modal wait
 * dialog. On success, mList is rebuilt in place as a fixed group chat entry followed by the parsed
 * friends, and the adapter is notified. Both success and failure close the dialog, so the screen
 * never stays blocked after a reply.
 */
package com.privelor.smartdialer.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.activity.BaseActivity;
import com.privelor.smartdialer.adapter.CharMainAdapter;
import com.privelor.smartdialer.bean.FriendsBean;
import com.privelor.smartdialer.biz.ProjectBiz;
import com.privelor.smartdialer.biz.RequestCallBackEx;
import com.privelor.smartdialer.utils.JsonUitl;
import com.privelor.smartdialer.utils.ToastUtil;
import com.privelor.smartdialer.view.TitleView;
import com.privelor.smartdialer.widget.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ChatMyFriendsActivity
 * @Description: 好友列表
 */
public class ChatMyFriendsActivity extends BaseActivity {
    private TitleView view_Title;
    private ListView mListView;

    CharMainAdapter mCharMainAdapter;
    /**
     * Shared, owned list that the adapter reads directly; it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    List<FriendsBean> mList = new ArrayList<FriendsBean>();

    public CustomDialog progressDialog = null;// 等待对话框

    @Override
    protected int getContentViewId() {
        return R.layout.activity_chat_main;
    }

    @Override
    protected void findViews() {
        view_Title = (TitleView) findViewById(R.id.view_title);
        mListView = (ListView) findViewById(R.id.id_listview);
    }

    @Override
    protected void init() {
        view_Title.setTitle("好友列表");
        //Mprogress dialog
        progressDialog = new CustomDialog(this);
        // The dialog cannot be cancelled, so only the callbacks in getFriendsList close it.
        progressDialog.setCancelable(false);// 控制等待动画不可取消
        progressDialog.setProgress("Please wait ...");

    }

    @Override
    protected void initGetData() {
        // Binding here with an empty mList means the list starts blank until the first fetch.
        mCharMainAdapter = new CharMainAdapter(this, mList);
        mListView.setAdapter(mCharMainAdapter);

    }

    @Override
    protected void widgetListener() {
        titleView.setBackBtn("back");

        view_Title.setRightBtn("get", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFriendsList();
                // A wait dialog left open by an earlier tap is closed first, so show() always
                // starts from a closed dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog.show();
            }
        });

    }

    /**
     * 获取好友列表
     */
    private void getFriendsList() {
        ProjectBiz.getFriendsList("", new RequestCallBackEx<String>() {
            @Override
            public void onSuccessEx(ResponseInfo<String> responseInfo) {
                System.out.println("================1responseInfo:" + responseInfo.result);
                // An empty body leaves the current list unchanged, but the dialog below is still
                // closed.
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    List<FriendsBean> listMe = JsonUitl.stringToList(responseInfo.result, FriendsBean.class);
                    System.out.println("-----listMe.size:" + listMe.size());
                    // Clearing first means repeated taps replace the list instead of appending
                    // duplicates.
                    mList.clear();
                    // A synthetic group chat row with placeholder fields is always put at index 0,
                    // before the server's friends; code that maps rows to friends must allow for
                    // this offset.
                    FriendsBean mFriendsBean = new FriendsBean();
                    mFriendsBean.setId("666");
                    mFriendsBean.setIp("666");
                    mFriendsBean.setBrand("Group chat");
                    mFriendsBean.setTempId("666");
                    mFriendsBean.setOnLine("666");
                    mList.add(mFriendsBean);
                    mList.addAll(listMe);
                    // The adapter holds the same mList instance, so this refresh shows both the
                    // added row and the parsed friends.
                    mCharMainAdapter.notifyDataSetChanged();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the list keeps its previous contents and the error message is shown
                // as a toast.
                ToastUtil.showToast(ChatMyFriendsActivity.this,msg);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        });
    }

}
