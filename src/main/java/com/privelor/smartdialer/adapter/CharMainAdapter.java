/*
 * Inflates char_item rows and fills tv_username and address from the bean at each position; the
 * position doubles as the item id.
 */
package com.privelor.smartdialer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.bean.FriendsBean;

import java.util.List;

/**
 * 好友列表adapter: one row per friend, its brand name and IP.
 */
public class CharMainAdapter extends BaseAdapter {
	private Context mContext;
	private List<FriendsBean> mList;

	public CharMainAdapter(Context context, List<FriendsBean> list) {
		this.mContext = context;
		// The list is kept by reference, so the caller must call notifyDataSetChanged after
		// changing it for the rows to follow.
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is, and only its two texts are overwritten below, so
			// every text a row shows must be set on each call.
			convertView = View.inflate(mContext, R.layout.char_item, null);
		}
		FriendsBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_username)).setText(bean.getBrand());
		((TextView) convertView.findViewById(R.id.address)).setText(bean.getIp());
		return convertView;
	}
}
