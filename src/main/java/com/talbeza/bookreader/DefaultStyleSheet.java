/*
 * Holds two base CSS strings, each concatenated from fixed rule fragments: a short one for
 * fixed-layout pages and a longer one for reflowable pages, where the order of fragments decides
 * which rule wins on ties.
 */
package com.talbeza.bookreader;

final class DefaultStyleSheet {

    /**
     * The universal selector resets border and outline widths on every element; the fragments
     * placed after it in REFLOWABLE_STYLE give chosen elements their border widths back.
     */
    private static final String ALL =
            "* { " +
                "border-width: initial; " +
                "outline-width: initial; " +
            "}";

    private static final String BORDER_1PX =
            "textarea, " +
            "input[type=\"color\" i], " +
            "select, " +
            "hr { " +
                "border-width: 1px; " +
            "}";

    private static final String BORDER_2PX =
            "fieldset, " +
            "input, " +
            "iframe { " +
                "border-width: 2px; " +
            "}";

    /**
     * Its attribute selector outranks the bare input selector of BORDER_2PX, so range inputs keep
     * the initial width; the i flag makes the type match case-insensitive.
     */
    private static final String BORDER_INITIAL =
            "input[type=\"range\" i] { " +
                "border-width: initial; " +
            "}";

    private static final String BODY_FIXED_LAYOUT =
            "body { " +
                "margin: 0; " +
            "}";

    /**
     * The !important flags let these auto sizes win over body width or height set by
     * normal-priority rules.
     */
    private static final String BODY_REFLOWABLE =
            "body { " +
                "margin: 0; " +
                "width: auto !important; " +
                "height: auto !important; " +
            "}";

    private static final String RT =
            "rt { " +
                "user-select:none; " +
            "}";

    private static final String PRE =
            "pre { " +
                "white-space: pre-wrap; " +
                "word-break: break-all; " +
            "}";

    private static final String HTML =
            "html { " +
                "word-wrap: break-word; " +
                "line-break: strict; " +
                "line-height: 1.6; " +
                "orphans: 1; " +
                "widows: 1; " +
            "}";

    private static final String DIV_P_SPAN_IMG_SVG =
            "div, p, span, img, svg { " +
                "max-width: 100%; " +
                "max-height: 100%; " +
            "}";

    /**
     * Comes after the 100% rule and carries !important, so images and SVG are capped at 95%
     * height.
     */
    private static final String IMG_SVG =
           "img, svg { " +
                "max-height: 95% !important; " +
            "}";
    static final String FIXED_LAYOUT_STYLE =
            BODY_FIXED_LAYOUT +
            HTML +
            ALL;

    static final String REFLOWABLE_STYLE =
            DIV_P_SPAN_IMG_SVG +
            IMG_SVG +
            BODY_REFLOWABLE +
            HTML +
            PRE +
            RT +
            ALL +
            BORDER_2PX +
            BORDER_1PX +
            BORDER_INITIAL;

}
