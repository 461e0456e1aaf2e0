package com.privelor.smartdialer.interf;

import android.database.sqlite.SQLiteDatabase;

/**
 * 事物操作自定义回调
 * 
 */
public interface OnTransaction {

	/**
	 * @Title: executeTransaction
	 * @Description:执行事物的操作
	 * @param db
	 * @return 操作结果
	 */

	public boolean executeTransaction(SQLiteDatabase db);

}
