// Stand-in for xUtils 2.x (com.lidroid.xutils), not served by any registry: DbUtils keeps entity
// objects in Android's SQLite, one table per entity class made from its fields (int, long, float,
// double, String, boolean); an int or long field "id" is the autoincrement primary key. Values
// always go in as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final Context app;
	private final SQLiteDatabase database;

	private DbUtils(Context context) {
		app = context.getApplicationContext();
		database = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static synchronized DbUtils create(Context context) {
		DbUtils dbUtils = INSTANCES.get(DB_NAME);
		// one per application: a new application (a fresh test's) gets its own database
		if (dbUtils == null || dbUtils.app != context.getApplicationContext()) {
			dbUtils = new DbUtils(context);
			INSTANCES.put(DB_NAME, dbUtils);
		}
		return dbUtils;
	}

	/** The rows of the selector's table that match its clause; null when the table does not exist. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		if (!tableExists(type)) {
			return null;
		}
		WhereBuilder where = selector.getWhereBuilder();
		String sql = "SELECT * FROM \"" + tableName(type) + "\" WHERE " + where.getClause();
		String[] args = where.getArgs();
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args);
			List<Field> fields = columns(type);
			while (cursor.moveToNext()) {
				Object entity = type.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						setField(entity, field, cursor, index);
					}
				}
				result.add((T) entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/** Deletes the rows of entityType's table that match where. */
	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		if (!tableExists(entityType)) {
			return;
		}
		try {
			database.delete("\"" + tableName(entityType) + "\"", where.getClause(), where.getArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Inserts every entity as a new row; the id column is left to autoincrement. */
	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.size() == 0) {
			return;
		}
		database.beginTransaction();
		try {
			createTableIfNotExists(entities.get(0).getClass());
			for (Object entity : entities) {
				ContentValues values = new ContentValues();
				for (Field field : columns(entity.getClass())) {
					if (isId(field)) {
						continue;
					}
					putValue(values, field, entity);
				}
				if (database.insert("\"" + tableName(entity.getClass()) + "\"", null,
						values) == -1) {
					throw new DbException("insert failed: " + entity);
				}
			}
			database.setTransactionSuccessful();
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			database.endTransaction();
		}
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private boolean tableExists(Class<?> type) {
		Cursor cursor = database.rawQuery(
				"SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { tableName(type) });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	private void createTableIfNotExists(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(tableName(type)).append("\" (");
		boolean first = true;
		for (Field field : columns(type)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append('"').append(field.getName()).append("\" ");
			if (isId(field)) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(sqlType(field.getType()));
			}
		}
		sql.append(')');
		database.execSQL(sql.toString());
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static boolean isId(Field field) {
		Class<?> t = field.getType();
		return ("id".equals(field.getName()) || "_id".equals(field.getName()))
				&& (t == int.class || t == Integer.class || t == long.class || t == Long.class);
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class) {
			return "TEXT";
		}
		return null;
	}

	private static void putValue(ContentValues values, Field field, Object entity)
			throws IllegalAccessException {
		String key = field.getName();
		Object value = field.get(entity);
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Boolean) {
			values.put(key, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Integer) {
			values.put(key, (Integer) value);
		} else if (value instanceof Long) {
			values.put(key, (Long) value);
		} else if (value instanceof Float) {
			values.put(key, (Float) value);
		} else if (value instanceof Double) {
			values.put(key, (Double) value);
		} else {
			values.put(key, value.toString());
		}
	}

	private static void setField(Object entity, Field field, Cursor cursor, int index)
			throws IllegalAccessException {
		Class<?> t = field.getType();
		if (t == int.class || t == Integer.class) {
			field.set(entity, cursor.getInt(index));
		} else if (t == long.class || t == Long.class) {
			field.set(entity, cursor.getLong(index));
		} else if (t == boolean.class || t == Boolean.class) {
			field.set(entity, cursor.getInt(index) != 0);
		} else if (t == float.class || t == Float.class) {
			field.set(entity, cursor.getFloat(index));
		} else if (t == double.class || t == Double.class) {
			field.set(entity, cursor.getDouble(index));
		} else {
			field.set(entity, cursor.getString(index));
		}
	}
}
