/*
 * Holds the database name and schema version as shared constants.
 */
package jp.ixrivo.app.common.util.database;

public class MwDatabase {

  public static final String NAME = "MwDatabase";

  public static final int VERSION = 16;

}
