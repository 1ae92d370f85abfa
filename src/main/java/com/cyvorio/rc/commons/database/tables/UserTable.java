/*
 * Keeps cached user records in a single SQLCipher table named HOME_USER_TABLE. It supplies the
 * create SQL and adds columns step by step as old databases upgrade. It maps rows to UserItem
 * objects and back, and looks up a user by token. parseItem and the Object overload of
 * toContentValues adapt the typed mappers to the BaseTable hooks.
 */
package com.cyvorio.rc.commons.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.database.BaseTable;
import com.cyvorio.rc.commons.database.bean.UserItem;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 
 * 用户信息缓存表
 * 
 */
public class UserTable extends BaseTable {
	/**
	 * Any column added in onUpgrade must also appear here, so that created and upgraded tables end
	 * with the same columns.
	 */
	@Override
	public String getCreateSql() {
		return "CREATE TABLE IF NOT EXISTS HOME_USER_TABLE(_id integer primary key ,"
				+ "USERID varchar,LOGINNAME varchar,STUDENTID varchar,INTEGRAL integer,TOKEN varchar,USERNAME varchar,SCHOOL varchar,"
				+ "HEADPHOTO varchar,PASSWORD varchar,BIRTHDAY varchar,SEX varchar,GRADE integer,PARENT_USERID varchar,PARENT_ID varchar,"
				+ "PARENT_USER_NAME varchar,PRIVACYSTATUS integer,IS_MEMBER integer,PROMOTION_PRICE integer,IS_VIP integer,NEED_UPGRADE integer,SALE_MEMBER_PAGE_URL varchar,"
				+ "PARENT_HEADPHOTO varchar,PARENT_ROLE integer)";
	}

	/**
	 * The blocks are independent ifs, so an old version runs every later block. For example,
	 * version 3 adds GRADE, the PARENT columns, PRIVACYSTATUS and the membership columns. The mix
	 * of < and <= means version 4 skips GRADE but still adds the PARENT columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
		if (oldVersion < 4) {
			String columnName = "GRADE";
			String columnType = "integer";
			addColumn(db, columnName, columnType);
		}
		if (oldVersion <= 6) {
			String columnName = "PARENT_USERID";
			String columnType = "varchar";
			addColumn(db, columnName, columnType);

			columnName = "PARENT_ID";
			columnType = "varchar";
			addColumn(db, columnName, columnType);

			columnName = "PARENT_USER_NAME";
			columnType = "varchar";
			addColumn(db, columnName, columnType);

			columnName = "PARENT_HEADPHOTO";
			columnType = "varchar";
			addColumn(db, columnName, columnType);

			columnName = "PARENT_ROLE";
			columnType = "integer";
			addColumn(db, columnName, columnType);
		}
		if (oldVersion <= 8) {
			String columnName = "PRIVACYSTATUS";
			// PRIVACYSTATUS is checked through columnExists first, so repeating this block does
			// not try to add it twice.
			if (!columnExists(db, columnName)) {
				String columnType = "integer";
				addColumn(db, columnName, columnType);
			}
		}
		// These columns are added without an existence check, so running this block on a table
		// that already has them depends on how addColumn handles duplicates.
		if (oldVersion <= 10) {
			addColumn(db, "IS_MEMBER", "integer");
			addColumn(db, "PROMOTION_PRICE", "integer");
			addColumn(db, "SALE_MEMBER_PAGE_URL", "varchar");
			addColumn(db, "IS_VIP", "integer");
			addColumn(db, "NEED_UPGRADE", "integer");
		}
	}

	@Override
	public Object parseItem(Cursor cursor) {
		return parseUserItem(cursor);
	}

	/**
	 * Reads the cursor's current row, so the caller must have moved it onto a row.
	 * getColumnIndexOrThrow throws IllegalArgumentException for any missing column.
	 */
	public UserItem parseUserItem(Cursor cursor) {

		String user_id = cursor.getString(cursor.getColumnIndexOrThrow("USERID"));
		String student_id = cursor.getString(cursor.getColumnIndexOrThrow("STUDENTID"));
		String user_name = cursor.getString(cursor.getColumnIndexOrThrow("USERNAME"));
		String login_name = cursor.getString(cursor.getColumnIndexOrThrow("LOGINNAME"));
		String school = cursor.getString(cursor.getColumnIndexOrThrow("SCHOOL"));
		String token = cursor.getString(cursor.getColumnIndexOrThrow("TOKEN"));
		String head_photo = cursor.getString(cursor.getColumnIndexOrThrow("HEADPHOTO"));
		// BIRTHDAY alone uses getColumnIndex, which returns -1 instead of throwing when the column
		// is absent.
		String birthday = cursor.getString(cursor.getColumnIndex("BIRTHDAY"));
		String userSex = cursor.getString(cursor.getColumnIndexOrThrow("SEX"));
		int sumScore = cursor.getInt(cursor.getColumnIndexOrThrow("INTEGRAL"));
		int grade = cursor.getInt(cursor.getColumnIndexOrThrow("GRADE")); // 年级
		int is_privacyStatus = cursor.getInt(cursor.getColumnIndexOrThrow("PRIVACYSTATUS"));
		
		UserItem userItem = new UserItem();
		userItem.userId = user_id;
		userItem.studentId = student_id;
		userItem.loginName = login_name;
		userItem.userName = user_name;
		userItem.school = school;
		userItem.token = token;
		userItem.headPhoto = head_photo;

		userItem.birthday = birthday;
		userItem.sex = userSex;
		userItem.integral = sumScore;

		userItem.grade = grade;
		userItem.privacyStatus = is_privacyStatus;
		userItem.parentId = cursor.getString(cursor.getColumnIndexOrThrow("PARENT_ID"));
		userItem.parentUserId = cursor.getString(cursor.getColumnIndexOrThrow("PARENT_USERID"));
		userItem.parentUserName = cursor.getString(cursor.getColumnIndexOrThrow("PARENT_USER_NAME"));
		userItem.parentHeadPhoto = cursor.getString(cursor.getColumnIndexOrThrow("PARENT_HEADPHOTO"));
		userItem.parentRole = cursor.getInt(cursor.getColumnIndexOrThrow("PARENT_ROLE"));
		
		userItem.isMember = cursor.getInt(cursor.getColumnIndexOrThrow("IS_MEMBER"));
		userItem.promotionPrice = cursor.getInt(cursor.getColumnIndexOrThrow("PROMOTION_PRICE"));
		userItem.saleMemberPageUrl = cursor.getString(cursor.getColumnIndexOrThrow("SALE_MEMBER_PAGE_URL"));
		userItem.isVip = cursor.getInt(cursor.getColumnIndexOrThrow("IS_VIP"));
		userItem.needUpgrade = cursor.getInt(cursor.getColumnIndexOrThrow("NEED_UPGRADE"));
		
		return userItem;
	}

	/**
	 * Writes every column except _id, including PASSWORD, which parseUserItem does not read back
	 * into the item.
	 */
	public ContentValues toContentValues(UserItem userItem) {

		ContentValues values = new ContentValues();
		values.put("USERID", userItem.userId);
		values.put("STUDENTID", userItem.studentId);
		values.put("LOGINNAME", userItem.loginName);
		values.put("USERNAME", userItem.userName);
		values.put("SCHOOL", userItem.school);
		values.put("PASSWORD", userItem.password);
		values.put("TOKEN", userItem.token);
		values.put("HEADPHOTO", userItem.headPhoto);

		values.put("BIRTHDAY", userItem.birthday);
		values.put("SEX", userItem.sex);
		values.put("INTEGRAL", userItem.integral);

		values.put("GRADE", userItem.grade);
		values.put("PARENT_USERID", userItem.parentUserId);
		values.put("PARENT_ID", userItem.parentId);
		values.put("PARENT_USER_NAME", userItem.parentUserName);
		values.put("PARENT_HEADPHOTO", userItem.parentHeadPhoto);
		values.put("PARENT_ROLE", userItem.parentRole);
		
		values.put("PRIVACYSTATUS", userItem.privacyStatus);
		
		values.put("IS_MEMBER", userItem.isMember);
		values.put("PROMOTION_PRICE", userItem.promotionPrice);
		values.put("SALE_MEMBER_PAGE_URL", userItem.saleMemberPageUrl);
		values.put("IS_VIP", userItem.isVip);
		values.put("NEED_UPGRADE", userItem.needUpgrade);

		return values;
	}

	/**
	 * A null token returns null without querying. The lowercase "token" matches the TOKEN column
	 * because SQLite column names ignore case. When several rows match, the first element of the
	 * returned list wins, and an empty or null list yields null.
	 */
	public UserItem findByToken(String token) {
		if(token == null) {
			return null;
		}
		List<UserItem> resutl = query("token = ?", new String[] { token }, null);
		if (resutl != null && resutl.size() > 0) {
			return resutl.get(0);
		}
		return null;
	}

	@Override
	public ContentValues toContentValues(Object object) {
		// Passing anything other than a UserItem throws ClassCastException.
		return toContentValues((UserItem) object);
	}

	/**
	 * LIMIT 0 returns no rows but still exposes the table's column names. Any exception is printed
	 * and treated as "column absent", returning false. The cursor is closed in every path.
	 */
	private boolean columnExists(SQLiteDatabase db, String columnName) {
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = db.rawQuery("SELECT * FROM HOME_USER_TABLE LIMIT 0", null);
			if (cursor != null) {
				result = cursor.getColumnIndex(columnName) != -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Passes null for both BaseTable constructor arguments and is reachable only from subclasses
	 * or this package.
	 */
	protected UserTable() {
		super(null, null);
	}
}
