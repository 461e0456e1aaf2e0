package com.privelor.smartdialer.interf;

import android.database.sqlite.SQLiteDatabase;

/**
 * @Title: OnOperationDataBase.java
 * @Description: 数据库操作自定义回调
 */
public interface OnOperationDataBase {

	/**
	 * @Title: updateDataBase
	 * @Description:更新数据库操作
	 * @param db
	 */
	public void updateDataBase(SQLiteDatabase db, int oldDBVer, int newDBVer);

	/**
	 * @Title: createTable
	 * @Description:创建相关表
	 * @param db
	 */
	public void createTable(SQLiteDatabase db);
}
