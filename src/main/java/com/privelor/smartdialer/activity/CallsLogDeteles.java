/*
 * Shows one call-log or favorites entry passed in the intent under "mDataList" and lets the user
 * dial it, edit or add it as a device contact, mark or unmark it as a favorite, or delete it. The
 * entry data is read in initGetData, while init looks up the favorites table by the same id to
 * choose the star icon, so a favorites row and its call-log row share one primary key. The screen
 * reports back to its caller through result codes: 111 to dial with a number and name, 113 when a
 * socket broadcast brings an incoming caller number, and 222 on any key event. Deletion runs on
 * DataBaseExecutor, and returning from the system contact editor closes the screen.
 */
package com.privelor.smartdialer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.bean.ContactsPhoneBean;
import com.privelor.smartdialer.executor.DataBaseExecutor;
import com.privelor.smartdialer.server.bean.CallLogEntity;
import com.privelor.smartdialer.server.bean.FavoritesEntity;
import com.privelor.smartdialer.server.bean.dao.CallLogEntityDao;
import com.privelor.smartdialer.server.bean.dao.FavoritesEntityDao;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.socket.common.Custom;
import com.privelor.smartdialer.utils.DialogUtil;
import com.privelor.smartdialer.utils.ToastUtil;
import com.privelor.smartdialer.utils.connects.ContactsUtils;
import com.privelor.smartdialer.view.CustomAlertDialog;
import com.privelor.smartdialer.view.connect.CircleImageView;

import java.util.List;

/**
 * 类描述： 电话记录详情界面
 */

public class CallsLogDeteles extends BaseActivity implements View.OnClickListener {
    /**
     * Primary key of the shown entry; addFavorites and cancelFavorites use it as the favorites key
     * as well.
     */
    private Long id;  //数据库中 id
    private TextView txt_name, txt_phone, txt_stop_phone, txt_deletes_people;
    private ImageView tab_call_photo;
    private CircleImageView id_photo;
    private LinearLayout line_view;
    /**
     * Entry passed in the extras; it stays null until initGetData reads it, and addFavorites
     * copies its name and number.
     */
    CallLogEntity bean;
    Drawable drawable;
    /**
     * The DAOs are fetched when the field is initialised, so BaseApplication must already have
     * created its DAO session.
     */
    private CallLogEntityDao dao = BaseApplication.getBaseApplication().getDaoSession().getCallLogEntityDao();
    private FavoritesEntityDao daoFavorites = BaseApplication.getBaseApplication().getDaoSession().getFavoritesEntityDao();
    String title;
    /**
     * Whether the favorites table holds a row with this id; init sets it and each tap on the star
     * flips it.
     */
    boolean isFavorite = false;

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The broadcast carries a SocketMessage under Custom.MSGKEY.
        SocketMessage sMessage = intent.getParcelableExtra(Custom.MSGKEY);
        System.out.println("=======================Contact="+sMessage.getType()   );
        switch (sMessage.getType()) {
            case Custom.NOTIFICATION_MSG_CALL_SHOCK:
                // Only a non-empty number other than "unknown" closes the screen; the number goes
                // back under "callin" with result 113.
                if (sMessage.getMessage() != null && !sMessage.getMessage().equals("") && !sMessage.getMessage().equals("unknown")) {
                    Intent intents = getIntent();
                    intents.putExtra("callin", sMessage.getMessage());
                    setResult(113, intents);
                    finish();
                }
                break;
            case Custom.NOTIFICATION_MSG_NETWORK_ERROR:
                // A network error only shows the disconnect dialog; the screen stays open.
                DialogUtil.showServiceDisconnects( this);
                break;
            default:
                break;
        }
    }

    @Override
    //获取当前布局ID
    protected int getContentViewId() {
        return R.layout.activity_contents_deteles;
    }


    @Override
    protected void findViews() {
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_phone = (TextView) findViewById(R.id.txt_phone);
        txt_stop_phone = (TextView) findViewById(R.id.txt_stop_phone);
        txt_deletes_people = (TextView) findViewById(R.id.txt_deletes_people);
        tab_call_photo = (ImageView) findViewById(R.id.tab_call_photo);
        id_photo = (CircleImageView) findViewById(R.id.id_photo);
        line_view = (LinearLayout) findViewById(R.id.line_view);
    }

    /**
     * Strips spaces, dashes and parentheses, so "(555) 123-4567" becomes "5551234567"; a null
     * argument throws NullPointerException.
     */
    public String removeAllSpace(String str) {
        return str.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
    }


    @Override
    protected void init() {
        titleView.setBackBtn("back");
        titleView.setRightBtn(getString(R.string.contacts_phonelist_datails_editor), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Searches the shared contact snapshot for this entry; a match opens that contact
                // for editing, and no match opens a new-contact form.
                boolean isEqually = false;
                String contactId =""; //跳转联系人 ID
                List<ContactsPhoneBean> mList = BaseApplication.myApplication.getConnectData();
                if (bean != null) {

                    // With an empty name the search is skipped, so the screen always falls through
                    // to inserting a new contact.
                    if (!TextUtils.isEmpty(bean.getName())) //姓名不为空

                        for (ContactsPhoneBean beanPhone : mList) {
                            // Name and number must both match after normalising; the first match
                            // wins because of the break.
                            if (removeAllSpace(beanPhone.getName()).equals(removeAllSpace(bean.getName())) && removeAllSpace(beanPhone.getNumber()).equals(removeAllSpace(bean.getNumber()))) {
                                isEqually = true;
                                contactId = beanPhone.getContactId()+"";
                                break;
                            }else{
                                isEqually =false;
                            }
                        }
                    }
                if (isEqually) {
                        // Request code 1; onActivityResult closes this screen whatever the editor
                        // returns.
                        Intent intent = new Intent(Intent.ACTION_EDIT,Uri.parse("content://com.android.contacts/contacts/"+contactId));
                        startActivityForResult(intent, 1);
                    } else {
                        Intent addIntent = new Intent(Intent.ACTION_INSERT,
                                Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
                /*两种情况都启用  可行*/
                        addIntent.setType("vnd.android.cursor.dir/person");
                        // Intent.setType clears any data URI set earlier, and each call replaces
                        // the previous type, so the intent keeps only the raw_contact type.
                        addIntent.setType("vnd.android.cursor.dir/contact");
                        addIntent.setType("vnd.android.cursor.dir/raw_contact");
                    /*--数据设置--*/
                        addIntent.putExtra("phone", txt_phone.getText().toString());
                        addIntent.putExtra("name", txt_name.getText().toString());
                        startActivityForResult(addIntent, 1);
                    }


            }

        });
        //收藏处理--收藏中存在该 ID 时 isFavorite 为 true


        // The favorite is looked up by the id of the entry that the intent carries.
        FavoritesEntity favorite = daoFavorites.load(((CallLogEntity) getIntent().getSerializableExtra("mDataList")).getId());
        // This local drawable hides the field of the same name for the rest of init.
        Drawable drawable;

        // An existing favorites row means the entry is starred, so the filled icon is shown.
        if (favorite != null) {
            isFavorite = true;
             drawable = getResources().getDrawable(R.drawable.collect_done_x);

        } else {

            isFavorite = false;

             drawable = getResources().getDrawable(R.drawable.tab_collection_no);

        }

        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // setCompoundDrawables uses the bounds set just above; the icon is placed to the left of
        // the text.
        txt_stop_phone.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    protected void widgetListener() { //收藏 删除 拨号
        txt_stop_phone.setOnClickListener(this);
        txt_deletes_people.setOnClickListener(this);
        tab_call_photo.setOnClickListener(this);
    }

    @Override
    protected void initGetData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            bundle.getString("position");
            title = bundle.getString("title");
            if (title != null) {
                titleView.setTitle(title);
                // This exact title switches to favorites mode: line_view is shown, and the edit
                // button and delete entry are hidden.
                if (title.equals("Favorites details")) {
                    line_view.setVisibility(View.VISIBLE);
                    titleView.setRightBtnVisibility(View.GONE);
                    txt_deletes_people.setVisibility(View.GONE);
                } else {
                    titleView.setRightBtnVisibility(View.VISIBLE);
                    line_view.setVisibility(View.GONE);
                }

            }
            // A bundle is expected to hold the entry; if it does not, getId throws
            // NullPointerException.
            bean = (CallLogEntity) bundle.getSerializable("mDataList");
            id = bean.getId(); //数据库中 id
            txt_name.setText(bean.getName());
            txt_phone.setText(bean.getNumber());
            // The photo is looked up by the number with spaces and punctuation removed.
            id_photo.setImageBitmap( ContactsUtils.getContactsPhoto(this, ContactsUtils.removeAllSpace(bean.getNumber())));
        }
         drawable = getResources().getDrawable(R.drawable.tab_collection_up);
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Passes the displayed number and name back with result 111 and closes the screen.
            case R.id.tab_call_photo: //拨号处理
                Intent intent = getIntent();
                intent.putExtra("dial_number", txt_phone.getText().toString());
                intent.putExtra("dial_number_name", txt_name.getText().toString());
                setResult(111, intent);
                finish();
                break;
            case R.id.txt_stop_phone:  //收藏 取消收藏
                Drawable drawable;
                // The icon and isFavorite flip before the database write, so each tap alternates add
                // and cancel.
                if (isFavorite) { //状态为真 执行取消
                     drawable = getResources().getDrawable(R.drawable.tab_collection_no);
                    isFavorite = false;
                    ToastUtil.showToast(context, "Cancel");
                    // Called after isFavorite has already been flipped; it runs on the UI thread,
                    // unlike deletes.
                    cancelFavorites();
                } else {
                     drawable = getResources().getDrawable(R.drawable.collect_done_x);
                    isFavorite = true;
                    ToastUtil.showToast(context, "Successful collection");
                    addFavorites();
                }
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_stop_phone.setCompoundDrawables(drawable, null, null, null);


                break;
            case R.id.txt_deletes_people: //dialog 弹出框 删除

                // Only the positive button deletes; either button dismisses the dialog.
                CustomAlertDialog.showDialog(this, "Confirm delete ?", getString(R.string.enter), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                deletes();
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                break;
        }

    }

    /**
     * Looks the row up by the shared id, then deletes that entity.
     */
    private void cancelFavorites() {
        FavoritesEntity favorite = daoFavorites.load(id);
        daoFavorites.delete(favorite);

    }

    /**
     * Gives the favorite the call-log id as its key, so the lookups in init and cancelFavorites
     * find it.
     */
    private void addFavorites() {
        FavoritesEntity favorite = new FavoritesEntity();
        favorite.setId(id);//插入带有主键的 Bean
        favorite.setName(bean.getName());
        favorite.setNumber(bean.getNumber());
        // greenDAO does not write a generated key back into the entity here; the row uses the id
        // set above.
        daoFavorites.insertWithoutSettingPk(favorite);
    }

    /**
     * @Description 监听物理键处理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, whether down or up, sets result 222 and finishes the screen before the
        // event is passed on.
        Intent intent = getIntent();
        setResult(222, intent);
        finish();

        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs on DataBaseExecutor; with a null title nothing is deleted and the screen stays open.
     */
    private void deletes() { //在子线程 执行
        DataBaseExecutor.addTask(new Runnable() {
            @Override
            public void run() {
                if (title != null) {
                    // Only the title "Favoretes deteles" deletes from favorites; any other
                    // non-null title deletes the call-log row.
                    if (title.equals("Favoretes deteles")) {//判断是那个界面 删除
                        daoFavorites.deleteByKey(id);
                    } else {
                        dao.deleteByKey(id);
                    }
                    finish();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the contact editor or insert form closes this screen.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

}
