package migration.common;

/**
 * The Enum DMStorageType.<br>
 * 
 * Description: Type of storage
 * 
 */
public enum DMStorageType {

	/** The default storage type. */
	DEFAULT, EXTERNAL, EXTERNAL_OLD
}
