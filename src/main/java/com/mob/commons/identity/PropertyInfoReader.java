/*
 * Reads three identity values from content URIs built from StringTable entries. Types 0, 1 and 2
 * map to InfoResult's first, fourth and second fields. The reader counts as enabled only when a
 * system property, read by reflection, equals "1". Every read also registers a ContentObserver for
 * its type once. A later change re-reads that type and passes the value to the matching update
 * method. An empty second value is replaced by registerObserverPlaceholder.
 */
package com.mob.commons.identity;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mob.commons.StringTable;

import java.lang.reflect.Method;

/**
 * 通过系统属性和 ContentProvider 获取 info 的类
 * 
 */
public class PropertyInfoReader extends AbstractInfoReader {
	/**
	 * There is one observer per type. Each stays null until its type is first read, which keeps
	 * registration to a single time.
	 */
	private ValueObserver observer0;
	private ValueObserver observer1;
	private ValueObserver observer2;	
	private String suffix;
	
	public PropertyInfoReader(Context context) {
		super(context);
		observer0 = null;
		observer1 = null;
		observer2 = null;
		// This suffix is appended to the type 1 and type 2 URIs only.
		suffix = "11154";
	}

	@Override
	public synchronized boolean isEnabled() {
		return "1".equals(getSystemProperty(StringTable.getString(94), "0"));
	}

	private String getSystemProperty(String key, String defaultValue) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method methodGet = c.getMethod("get", new Class<?>[] {
					String.class, String.class });
			// The reflective call passes "unknown" as the default, so a missing property returns
			// "unknown" and isEnabled is false. defaultValue is used only when reflection throws.
			return (String) methodGet.invoke(c, new Object[] { key, "unknown" });
		} catch (Throwable e) {
			ErrorLogger.getInstance().log(e);
			return defaultValue;
		}
	}

	@Override
	protected InfoResult collectInfo() {
		InfoResult result = new InfoResult();
		result.first = readValue(0);
		result.fourth = readValue(1);
		result.second = readValue(2);
		
		if (TextUtils.isEmpty(result.second))
			result.second = registerObserverPlaceholder();		
		
		return result;
	}

	public String readValue(int type) {
		String uri = buildUri(type);
		if (uri == null)
			return null;
		Cursor cursor = null;
		try {
			Uri u = Uri.parse(uri);
			cursor = context.getContentResolver().query(u, null, null, null, null);
			// Only the first row's "value" column is read. If that column is missing,
			// getColumnIndex returns -1, getString throws, and the catch returns null.
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getString(cursor
						.getColumnIndex("value"));
			}
		} catch (Throwable t) {
			ErrorLogger.getInstance().log(t);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Throwable t) {
			}
			// The observer is registered even when the query fails or finds no row, so a value
			// that appears later is still picked up.
			try {
				registerObserver(type);
			} catch (Throwable t) {
			}
		}
		return null;
	}
	
	/**
	 * Any type other than 0, 1 or 2 returns null, and readValue then returns without querying or
	 * registering.
	 */
	private String buildUri(int type){
		String uri = null;
		switch (type) {
		case 0:
			uri = StringTable.getString(95);
			break;
		case 1:
			uri = StringTable.getString(96) + suffix;
			break;
		case 2:
			uri =StringTable.getString(97) + suffix;
			break;
		}
		return uri;
	}
	
	private static class ValueObserver extends ContentObserver {
		private int type;
		private PropertyInfoReader owner;

		public ValueObserver(PropertyInfoReader reader, int type) {
			// With a null Handler, onChange is not posted to any Looper and runs on whichever
			// thread delivers the notification.
			super(null);
			this.type = type;
			owner = reader;
		}

		@Override
		public void onChange(boolean selfChange) {
			if (owner != null)
				owner.onValueChanged(selfChange, type);
		}
	}
	
	private void onValueChanged(boolean selfChange, int type) {
		try {
			String value = readValue(type);
			// This mapping mirrors collectInfo: 0 goes to first, 1 to fourth and 2 to second.
			if (type == 0) {	
				updateFirst(value);
			} else if (type == 2) {
				updateSecond(value);
			} else if (type == 1) {
				updateFourth(value);
			}
		} catch (Throwable t) {}
	}
	
	private void registerObserver(int type) {
		switch (type) {
		case 0:			
			if (observer0 == null) {				
				observer0 = new ValueObserver(this, 0);
				// Type 0 also observes descendant URIs (notifyForDescendants is true). Types 1 and
				// 2 observe only their exact URI.
				context.getContentResolver().registerContentObserver(Uri.parse(buildUri(0)), true, observer0);
			}
			break;
		case 1:
			if (observer1 == null) {				
				observer1 = new ValueObserver(this, 1);
				context.getContentResolver().registerContentObserver(Uri.parse(buildUri(1)), false, observer1);
			}
			break;
		case 2:			
			if (observer2 == null) {				
				observer2 = new ValueObserver(this, 2);
				context.getContentResolver().registerContentObserver(Uri.parse(buildUri(2)), false, observer2);
			}
			break;
		}
	}
}
