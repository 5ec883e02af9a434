// Stands in for org.sqlite.database.sqlite.SQLiteStatement (SQLite's own Android bindings): hands each call on to android.database.sqlite.
package org.sqlite.database.sqlite;

/**
 * Only binding, clearing and execute are offered here, unlike the library class, which also runs
 * inserts and simple queries.
 */
public final class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void execute() {
        statement.execute();
    }
}
