/*
 * Declares an empty final class with no fields or methods.
 */
package jp.ixrivo.app.common.magazinegenre;

final public class GenreUtility$$ExternalSyntheticBackport0 {
}
