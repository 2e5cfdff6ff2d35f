/*
 * Reads and writes one typed value per call in a named SharedPreferences file opened in private
 * mode. Each getter returns the given default when the key is absent. Each saver opens an editor,
 * puts one key and commits it at once, so every save is a separate disk write.
 */
package hz.dodo;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
	/**
	 * 获取保存当前SharedPreferences的值
	 */
	public static String getString(Context ctx, String tableName, String key,
			String defaultValue) {
		SharedPreferences sp = ctx.getSharedPreferences(tableName,
				Context.MODE_PRIVATE);
		// If the key was stored with another type, SharedPreferences throws ClassCastException
		// rather than returning the default.
		return sp.getString(key, defaultValue);
	}

	/**
	 * 保存键值到SharedPreferences里面
	 */
	public static void saveString(Context ctx, String tableName, String key,
			String value) {
		SharedPreferences sp = ctx.getSharedPreferences(tableName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString(key, value);
		// commit() writes synchronously and blocks the calling thread; its success flag is
		// discarded.
		et.commit();
	}

	/**
	 * 获取保存当前SharedPreferences的值
	 */
	public static int getInt(Context ctx, String tableName, String key,
			int defaultValue) {
		SharedPreferences sp = ctx.getSharedPreferences(tableName,
				Context.MODE_PRIVATE);
		// A key saved through saveString cannot be read here, because the stored type must match.
		return sp.getInt(key, defaultValue);
	}

	/**
	 * 保存键值到SharedPreferences里面
	 */
	public static void saveInt(Context ctx, String tableName, String key,
			int value) {
		SharedPreferences sp = ctx.getSharedPreferences(tableName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putInt(key, value);
		et.commit();
	}
	
	
	/**
	 * 获取保存当前SharedPreferences的值
	 */
	public static long getLong(Context ctx, String tableName, String key,
			long defaultValue) {
		SharedPreferences sp = ctx.getSharedPreferences(tableName,
				Context.MODE_PRIVATE);
		// Int and long are separate stored types, so a value saved with saveInt makes getLong
		// throw instead of widening.
		return sp.getLong(key, defaultValue);
	}

	/**
	 * 保存键值到SharedPreferences里面
	 */
	public static void saveLong(Context ctx, String tableName, String key,
			long value) {
		SharedPreferences sp = ctx.getSharedPreferences(tableName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putLong(key, value);
		et.commit();
	}
	

	/**
	 * 获取保存当前SharedPreferences的值
	 */
	public static boolean getBool(Context ctx, String tableName, String key,
			boolean defaultValue) {
		SharedPreferences sp = ctx.getSharedPreferences(tableName,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}

	/**
	 * 保存键值到SharedPreferences里面
	 */
	public static void saveBool(Context ctx, String tableName, String key,
			boolean value) {
		// Each call looks up the preferences file again; nothing is cached in this class.
		SharedPreferences sp = ctx.getSharedPreferences(tableName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putBoolean(key, value);
		et.commit();
	}
}
