// Stand-in for xUtils 2.x (com.lidroid.xutils), not served by any registry: WhereBuilder, a WHERE
// clause whose values are passed as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder clause = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	/** A clause "columnName op ?" with value as its parameter. */
	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.append(columnName, op, value);
		return builder;
	}

	private void append(String columnName, String op, Object value) {
		clause.append('"').append(columnName).append("\" ").append(op).append(" ?");
		args.add(value);
	}

	public String getClause() {
		return clause.toString();
	}

	public String[] getArgs() {
		String[] result = new String[args.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = String.valueOf(args.get(i));
		}
		return result;
	}
}
