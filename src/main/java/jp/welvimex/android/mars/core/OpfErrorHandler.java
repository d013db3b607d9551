/*
 * Seven callbacks, one per package-document defect: identifier problems, references to missing
 * items or resources, missing media types, bad viewport metadata and an unknown direction.
 */
package jp.welvimex.android.mars.core;

/**
 * OPFの不備を見つけたときに、読み込みを続けるかを決める.
 * 各メソッドはtrueを返すと続行、falseを返すとエラーとする.
 */
public interface OpfErrorHandler {
    boolean onUniqueIdentifierNotFound();

    boolean onUniqueIdentifierNotSpecified();

    boolean onItemrefToNonExistentItem();

    boolean onItemResourceNotFound();

    boolean onItemMediaTypeNotSpecified();

    boolean onInvalidMetadataViewportValue();

    boolean onUnknownGlobalDirection();
}
