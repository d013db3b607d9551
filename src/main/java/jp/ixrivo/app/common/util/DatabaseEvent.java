/*
 * Mutable description of one database change: the table, an operation, an id and two flags.
 * DatabaseEventHandler.EventBuilder fills it in and passes it to listeners.
 */
package jp.ixrivo.app.common.util;

public class DatabaseEvent {

    public String table;
    /**
     * Null until one of the builder's notify methods sets it.
     */
    public Operation operation;

    public String id;
    public boolean isArticle;
    public boolean isSub;

    public enum Operation {
        INSERT, UPDATE, DELETE;
    }

    public DatabaseEvent(final String table) {
        this.table = table;
    }

    @Override
    public String toString() {
        return "DatabaseEvent{" +
                "table='" + table + '\'' +
                ", operation=" + operation +
                ", id='" + id + '\'' +
                ", isArticle=" + isArticle +
                ", isSub=" + isSub +
                '}';
    }
}
