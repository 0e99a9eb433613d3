// Stand-in for xUtils 2.x (com.lidroid.xutils), not served by any registry: WhereBuilder, a WHERE
// clause whose values are passed as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {

	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", "<=", ">",
			">=", "LIKE");

	private final StringBuilder clause = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();
	private final List<String> columnNames = new ArrayList<String>();

	private WhereBuilder() {
	}

	/** A clause "columnName op ?" with value as its parameter. */
	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.append(columnName, op, value);
		return builder;
	}

	private void append(String columnName, String op, Object value) {
		String operator = op == null ? "" : op.trim().toUpperCase();
		if (!OPERATORS.contains(operator)) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		columnNames.add(columnName);
		if (value == null) {
			if ("=".equals(operator)) {
				clause.append('"').append(columnName).append("\" IS NULL");
				return;
			}
			if ("!=".equals(operator) || "<>".equals(operator)) {
				clause.append('"').append(columnName).append("\" IS NOT NULL");
				return;
			}
		}
		clause.append('"').append(columnName).append("\" ").append(operator).append(" ?");
		args.add(value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value);
	}

	/** The column names used, for checking against the table's columns. */
	public List<String> getColumnNames() {
		return columnNames;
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
