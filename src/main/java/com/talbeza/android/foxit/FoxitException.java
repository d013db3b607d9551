package com.talbeza.android.foxit;

/**
 The base class of all the Foxit SDK exceptions.
 */
public abstract class FoxitException extends Exception {
    /**
     引数なしのコンストラクタです。
     */
    public FoxitException() {
        // Abstract, so only subclasses are thrown, and callers can catch this one checked type.
        super();
    }

    /**
     detailMessage および cause により初期化されたコンストラクタです。
     
     @param detailMessage 詳細なメッセージ
     @param cause 原因
     */
    public FoxitException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    /**
     detailMessage により初期化されたコンストラクタです。
     
     @param detailMessage 詳細なメッセージ
     */
    public FoxitException(String detailMessage) {
        super(detailMessage);
    }

    /**
     cause により初期化されたコンストラクタです。
     
     @param cause 原因
     */
    public FoxitException(Throwable cause) {
        super(cause);
    }
    
	/**
	 * Fixed so serialized exceptions stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 6610592273702041554L;
}
