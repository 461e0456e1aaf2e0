/*
 * Sorts call log entities by date in ascending order, so earlier calls come first, using the
 * date's own compareTo.
 */
package com.privelor.smartdialer.bean;

import com.privelor.smartdialer.server.bean.CallLogEntity;

import java.util.Comparator;

/**
 * 时间排序
 * @ClassName: TimeComparator 
 */
public class TimeComparator implements Comparator<CallLogEntity>
{

	@Override
	public int compare(CallLogEntity c1, CallLogEntity c2)
	{
		return c1.getDate().compareTo(c2.getDate());// 从小到大
	}
	
}
