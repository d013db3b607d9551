/*
 * Lets a type expose its value as an int.
 */
package jp.ixrivo.app.common.util;

public interface IntValue  {
    int toInt();
}
