/*
 * Shows a name and password form and, when the button is tapped with both fields filled, sends
 * them through ProjectBiz.getRegister. The class fills in BaseActivity's hooks: it supplies the
 * layout id, looks up the views and attaches the click listener, while init and initGetData stay
 * empty. The result comes back through a RequestCallBackEx whose failure branch shows the error
 * message as a toast.
 */
package com.privelor.smartdialer.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.biz.ProjectBiz;
import com.privelor.smartdialer.biz.RequestCallBackEx;
import com.privelor.smartdialer.utils.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class LoginActivity extends BaseActivity{
	private Button btn_register;
	private EditText mName,mPassword;
	@Override
	protected int getContentViewId() {
		return R.layout.activity_login;
	}

	@Override
	protected void findViews() {
		mName=(EditText)findViewById(R.id.edt_name);
		mPassword=(EditText)findViewById(R.id.edt_password);
		btn_register=(Button)findViewById(R.id.btn_register);
	}

	@Override
	protected void init() {
		
	}

	@Override
	protected void initGetData() {
		
	}

	@Override
	protected void widgetListener() {
		btn_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty. The text is compared to the empty string without
				// trimming, so a field holding a single space passes this check.
				if(mName.getText().toString().equals("")||mPassword.getText().toString().equals("")){
					ToastUtil.showToast(LoginActivity.this, "请输入账号密码");
					return;
				}
				sendRegister(mName.getText().toString(),mPassword.getText().toString());
			}
		});
	}
	/**
	 * 发送注册请求
	 * 
	 * @param
	 */
	protected void sendRegister(final String name,final String password) {
		ProjectBiz.getRegister(name,password,
				new RequestCallBackEx<String>() {

					@Override
					public void onSuccessEx(ResponseInfo<String> responseInfo) {
						System.out.println("================9data:"+responseInfo.result);
						String data = responseInfo.result;
						// A success response is only logged, and an empty body leaves the callback
						// early.
						if (TextUtils.isEmpty(data))
							return;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(LoginActivity.this, msg);
						System.out.println("================msg:"+msg);
					}
				});
	}
}
