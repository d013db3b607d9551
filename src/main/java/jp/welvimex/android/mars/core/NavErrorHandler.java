/*
 * Each callback reports one kind of defect found in a navigation document, such as a missing toc,
 * an a element without href, or an empty or nameless item. Its boolean answer tells the reader how
 * to proceed.
 */
package jp.welvimex.android.mars.core;

/**
 * ナビゲーション文書の不備を見つけたときに、読み込みを続けるかを決める.
 * onTreatSpanWithAAsLink以外はtrueを返すと続行、falseを返すとエラーとする.
 */
public interface NavErrorHandler {
    boolean onNoListAfterHeading();

    boolean onAElementWithoutHrefExists();

    boolean onTocNotFound();

    boolean onUnrecognizedChildElement();

    boolean onSpanElementWithoutSublistExists();

    /**
     * @return a要素を含むspan要素をリンクとして扱うならtrue
     */
    boolean onTreatSpanWithAAsLink();

    boolean onNamelessItemExists();

    boolean onEmptyItemExists();

    boolean onUnexpectedXhtmlNamespace();
}
