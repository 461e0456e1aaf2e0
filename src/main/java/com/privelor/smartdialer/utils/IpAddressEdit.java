/*
 * A small screen for entering the TELPAD's address. BaseActivity's hooks supply the layout, find
 * the edit field and buttons, and wire both buttons to onClick; init and initGetData have nothing
 * to do. onClick either returns the typed text to the caller or just finishes.
 */
package com.privelor.smartdialer.utils;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.activity.BaseActivity;

/**
 * Lets the user type the TELPAD's IP address. OK returns it as result 9 with the extra
 * "ip_address"; Cancel closes without a result.
 */
public class IpAddressEdit extends BaseActivity implements View.OnClickListener {
    /**
     * A custom result code rather than RESULT_OK, so the caller's onActivityResult must compare
     * resultCode with 9.
     */
    private static final int RESULT_IP_ADDRESS = 9;
    private static final String EXTRA_IP_ADDRESS = "ip_address";

    private EditText ip_edit_num;
    private Button okBtn, cancelBtn;

    @Override
    protected int getContentViewId() {
        return R.layout.ip_address_edit;
    }

    @Override
    protected void findViews() {
        ip_edit_num = (EditText) findViewById(R.id.ip_edit_num);
        okBtn = (Button) findViewById(R.id.okBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
    }

    @Override
    protected void init() {
    }

    @Override
    protected void initGetData() {
    }

    @Override
    protected void widgetListener() {
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okBtn:
                // Only surrounding whitespace is removed; the text is not checked to be an
                // address, and an empty field returns an empty string.
                String ip = ip_edit_num.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra(EXTRA_IP_ADDRESS, ip);
                setResult(RESULT_IP_ADDRESS, intent);
                finish();
                break;
            case R.id.cancelBtn:
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
                break;
        }
    }
}
