/*
 * Binds CallLogEntity records for favourite contacts to rows of the same callslog_item layout the
 * call log uses, with a ViewHolder cached in each row's tag. Each bind hides the call type icon
 * and the date, shows the name with a fallback to the number, and loads the contact photo after
 * passing the number through ContactsUtils.removeAllSpace. It also wires the row to open
 * CallsLogDeteles with that entity. getDisplayNumber maps special number codes to display text and
 * is independent of getView.
 */
package com.privelor.smartdialer.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.activity.CallsLogDeteles;
import com.privelor.smartdialer.bean.CallsLogBean;
import com.privelor.smartdialer.server.bean.CallLogEntity;
import com.privelor.smartdialer.utils.IntentUtil;
import com.privelor.smartdialer.utils.connects.ContactsUtils;

import java.util.List;

/**
 * 收藏联系人列表adapter
 */
public class FavoretesAdapter extends BaseAdapter {

	/** the call history data list. */
	private List<CallLogEntity> mList;

	/** this activity content. */
	private Context mContext;

	/** 表示未知号码. */
	public static final String UNKNOWN_NUMBER = "-1";
	/** 表示隐私号码. */
	public static final String PRIVATE_NUMBER = "-2";
	/** 表示公用电话号码. */
	public static final String PAYPHONE_NUMBER = "-3";

	/**
	 * Keeps the caller's list by reference, and getCount and getItem read it on every call.
	 */
	public FavoretesAdapter(Context context, List<CallLogEntity> list) {
		this.mContext = context;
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

	/**
	 * Set through setOnShowItemClickListener. Its callback takes a CallsLogBean, not the
	 * CallLogEntity type this adapter holds.
	 */
	private OnShowItemClickListener onShowItemClickListener;

	public void setOnShowItemClickListener(
			OnShowItemClickListener onShowItemClickListener) {
		this.onShowItemClickListener = onShowItemClickListener;
	}

	public interface OnShowItemClickListener {
		void onShowItemClick(CallsLogBean bean);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// With no recycled row, the layout is inflated and its children are found once and kept in
		// the ViewHolder tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.callslog_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.id_image);
			viewHolder.number = (TextView) convertView
					.findViewById(R.id.number);
			viewHolder.label = (TextView) convertView.findViewById(R.id.label);
			viewHolder.typeicon = convertView
					.findViewById(R.id.call_type_icons);
			viewHolder.typedate = (TextView) convertView
					.findViewById(R.id.call_count_and_date);
			viewHolder.view_details = convertView
					.findViewById(R.id.view_details);
			viewHolder.rela_details = (RelativeLayout) convertView
					.findViewById(R.id.rela_details);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CallLogEntity bean = (CallLogEntity) getItem(position);

		/** 收藏列表不显示通话类型和日期 */
		viewHolder.typeicon.setVisibility(View.GONE);
		viewHolder.typedate.setVisibility(View.GONE);
		System.out.println("===============bean.getDate()=========="
				+ bean.getDate());
		// Nothing in this adapter makes the type icon or the date visible again, so every row, new
		// or recycled, shows neither.
		String sname;
		String snumber;
		// An empty name moves the number to the name line and puts call_log_empty_gecode on the
		// second line. Unlike CallsLogAdapter there is no Unknown Number fallback, so an entry
		// whose name and number are both empty shows a blank name.
		if (TextUtils.isEmpty(bean.getName())) {
			sname = bean.getNumber();
			snumber = mContext.getResources().getString(
					R.string.call_log_empty_gecode);
		} else {
			sname = bean.getName();
			snumber = bean.getNumber();
		}
		viewHolder.name.setText(sname);
		viewHolder.number.setText(snumber);
		// The number goes through ContactsUtils.removeAllSpace before the photo lookup, whereas
		// CallsLogAdapter passes it unchanged.
		viewHolder.image
				.setImageBitmap(ContactsUtils
						.getContactsPhoto(mContext, ContactsUtils
								.removeAllSpace(bean.getNumber())));
		// The listener is set again on each bind so its captured bean matches the current
		// position. Only the title differs from the call log adapter; the key mDataList and
		// request code 111 are the same.
		viewHolder.rela_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle b = new Bundle();
				b.putSerializable("mDataList", bean);
				b.putString("title", "Favorites details");
				IntentUtil.gotoActivityForResult(mContext,
						CallsLogDeteles.class, b, 111);
			}
		});
		return convertView;
	}

	/** 将电话号码转换为号码归属地显示. */
	public CharSequence getDisplayNumber(CharSequence phoneNumber,
			CharSequence geoCoding) {
		// This mapping is the same as in CallsLogAdapter. The codes "-1", "-2" and "-3" become
		// resource strings, and geoCoding is used only for other non-empty numbers.
		CharSequence tphoneNumber = phoneNumber;
		if (TextUtils.isEmpty(phoneNumber)) {
			tphoneNumber = "";
		} else if (phoneNumber.equals(UNKNOWN_NUMBER)) {
			tphoneNumber = mContext.getResources().getString(R.string.unknown);
		} else if (phoneNumber.equals(PRIVATE_NUMBER)) {
			tphoneNumber = mContext.getResources().getString(
					R.string.private_num);
		} else if (phoneNumber.equals(PAYPHONE_NUMBER)) {
			tphoneNumber = mContext.getResources().getString(R.string.payphone);
		} else if (!TextUtils.isEmpty(geoCoding)) {
			// call log query number geo location finish, return directly.
			return geoCoding;
		}
		// Just need number,so return directly.
		return tphoneNumber;
	}

	/**
	 * Holds the views of one row, found once at inflation and reused for every later bind of that
	 * row.
	 */
	private static class ViewHolder {
		private TextView typedate;
		private TextView label;
		private TextView number;// 号码 或者 位置
		private TextView name;// 姓名
		private RelativeLayout rela_details;
		private ImageView image;
		private View typeicon;
		private View view_details;

	}
}
