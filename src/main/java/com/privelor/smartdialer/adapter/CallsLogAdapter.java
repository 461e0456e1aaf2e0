/*
 * Binds a list of CallLogEntity records to call history rows, using one callslog_item layout per
 * row that is reused through a ViewHolder stored as the view's tag. On each bind it picks the type
 * icon and text colours from the call type and shows a relative time. It falls back from the
 * contact name to the number, loads the contact photo by number, and wires the row to open
 * CallsLogDeteles with that entity. The list is the caller's own object, held without copying, so
 * changes to it show up on the next getCount and getView.
 */
package com.privelor.smartdialer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.activity.CallsLogDeteles;
import com.privelor.smartdialer.server.bean.CallLogEntity;
import com.privelor.smartdialer.utils.IntentUtil;
import com.privelor.smartdialer.utils.connects.ContactsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 历史通话记录adapter
 */
public class CallsLogAdapter extends BaseAdapter {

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
	 * Stores the context used for inflation and resources, and the list that getCount, getItem and
	 * getView read directly.
	 */
	public CallsLogAdapter(Context context, List<CallLogEntity> list) {
		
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
		
		// Row ids are just positions, so an entry's id changes when entries are inserted or
		// removed above it.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available. The layout is then inflated and
		// its child views are looked up once and cached in a ViewHolder tag, and later binds reuse
		// them through getTag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.callslog_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.image = (ImageView)convertView.findViewById(R.id.id_image);
			viewHolder.number = (TextView) convertView.findViewById(R.id.number);
			viewHolder.label = (TextView) convertView.findViewById(R.id.label);
			viewHolder.typeicon = convertView.findViewById(R.id.call_type_icons);
			viewHolder.typedate = (TextView) convertView.findViewById(R.id.call_count_and_date);
			viewHolder.view_details = convertView.findViewById(R.id.view_details);
			viewHolder.rela_details = (RelativeLayout) convertView.findViewById(R.id.rela_details);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CallLogEntity bean = (CallLogEntity) getItem(position);
		
		/**以下是显示日期时间处理 */
		
		System.out.println("===============bean.getDate()=========="+bean.getDate());
		// Formats the call time relative to now, at minute resolution and with abbreviated units.
		// getDate must be non-null here because longValue is called on it.
		CharSequence sDate= DateUtils.getRelativeTimeSpanString(bean.getDate().longValue(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE);
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm");  
		Date date =new Date(bean.getDate().longValue()); 
		
		String dateStr = simpleDateFormat.format(date);
		System.out.println("===============dateStr=========="+dateStr);
		viewHolder.typedate.setText(sDate);
		// The call type icon and text colours.
		switch (bean.getType()) {
		case CallLog.Calls.INCOMING_TYPE:
			viewHolder.typeicon.setBackgroundResource(R.drawable.ic_call_incoming_holo_dark);
			viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.product_location_grey));
			viewHolder.number.setTextColor(mContext.getResources().getColor(R.color.font_black));
			break;

		case CallLog.Calls.OUTGOING_TYPE:
			viewHolder.typeicon.setBackgroundResource(R.drawable.ic_call_outgoing_holo_dark);
			viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.product_location_grey));
			viewHolder.number.setTextColor(mContext.getResources().getColor(R.color.font_black));
			break;

		case CallLog.Calls.MISSED_TYPE:
			viewHolder.typeicon.setBackgroundResource(R.drawable.ic_call_missed_holo_dark);
			viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.red));
			viewHolder.number.setTextColor(mContext.getResources().getColor(R.color.red));
			break;

		default:
			viewHolder.typeicon.setBackgroundResource(0);
			viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.product_location_grey));
			viewHolder.number.setTextColor(mContext.getResources().getColor(R.color.font_black));
			break;
		}
		String sname;
		String snumber;
		// With no contact name, the number moves to the name line and the second line shows the
		// call_log_empty_gecode string. For example, an empty name with number 12345 shows 12345
		// as the name.
		if (TextUtils.isEmpty(bean.getName())) {
			sname = bean.getNumber();
			snumber = mContext.getResources().getString(R.string.call_log_empty_gecode);
		}else {
			sname = bean.getName();
			snumber = bean.getNumber();
		}
		// sname can be null or empty here only when both name and number are empty, because a
		// non-empty name is always taken as is.
		if(sname==null||sname.equals("")){
			viewHolder.name.setText("Unknown Number");
		}else{
			viewHolder.name.setText(sname);
		}
		viewHolder.number.setText(snumber);
		viewHolder.image.setImageBitmap(ContactsUtils.getContactsPhoto(mContext, bean.getNumber()));
		// The listener is replaced on every bind because it captures this position's bean; a
		// recycled row would otherwise open the entity it showed before. The bean travels as a
		// Serializable under the key mDataList, with request code 111.
		viewHolder.rela_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle b=new Bundle();
				b.putSerializable("mDataList", bean);
				b.putString("title", "Call log details");
				IntentUtil.gotoActivityForResult(mContext,
						CallsLogDeteles.class,b, 111);
			}
		});
		return convertView;
	}

	/** 将电话号码转换为号码归属地显示. */
	public CharSequence getDisplayNumber(CharSequence phoneNumber,
			CharSequence geoCoding) {
		// Empty input gives "". The codes "-1", "-2" and "-3" map to the unknown, private and
		// payphone strings. Any other number returns geoCoding when that is non-empty, otherwise
		// the number itself.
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
	 * Caches the child views of one inflated row, so binding a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		private TextView  typedate;
		private TextView  label;
		private TextView number;// 号码 或者 位置
		private TextView name;// 姓名
		private RelativeLayout rela_details;
		private ImageView image; 
		private View typeicon;
		private View view_details;
		
	}
}
