package com.privelor.smartdialer.bean;

import com.privelor.smartdialer.server.bean.CallLogEntity;

import java.util.Comparator;

/**
 * 时间排序
 * @ClassName: TimeComparator 
 */
public class TimeComparator implements Comparator
{

	@Override
	public int compare(Object lhs, Object rhs)
	{
		CallLogEntity c1 = (CallLogEntity) lhs;
		CallLogEntity c2 = (CallLogEntity) rhs;
		int flag = c1.getDate().compareTo(c2.getDate());// 从小到大
		return flag;
	}
	
}
