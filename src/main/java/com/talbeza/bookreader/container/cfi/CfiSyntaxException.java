/*
 * A checked exception created either without details or wrapping a cause; no constructor takes a
 * message.
 */
package com.talbeza.bookreader.container.cfi;

/**
 * EPUB CFIの文字列が構文に合わないときに投げられる.
 */
public class CfiSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    public CfiSyntaxException() {
        super();
    }

    public CfiSyntaxException(Throwable cause) {
        super(cause);
    }
}
