/*
 * Builds a where clause and its ? arguments for SQLiteDatabase calls one clause at a time, keeping
 * the arguments in the order the clauses were added.
 */
package com.m4399.framework.database;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 以 AND 拼接的查询条件及其参数
 */
public class SqlSelection {

    private final StringBuilder where = new StringBuilder();
    private final List<String> parameters = new ArrayList<>();

    /**
     * 空条件被忽略；每个条件加上括号
     */
    public void appendClause(String clause, String[] args) {
        // A null or empty clause adds nothing, and its args are dropped with it.
        if (TextUtils.isEmpty(clause)) {
            return;
        }
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        if (args != null) {
            // For example, ("a = ?", ["1"]) then ("_id = ?", ["5"]) gives "(a = ?) AND (_id = ?)"
            // with ["1", "5"].
            parameters.addAll(Arrays.asList(args));
        }
    }

    public String getSelection() {
        // Null, not an empty string, when no clause was added, which SQLiteDatabase takes as no
        // filter.
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getParameters() {
        return parameters.isEmpty() ? null : parameters.toArray(new String[0]);
    }
}
