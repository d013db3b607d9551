/*
 * Immutable value that names one active tutorial by pairing an ActiveTutorialType with an
 * ActiveTutorialKey. The state repository reads and saves shown status by it, and a task group
 * lists it among skippable identifiers and saves it on finish. The int constants form a separate
 * source-only enumeration, CyType, for marking tutorial kinds carried as plain ints.
 */
package com.ixvano.dmagazine.cyclone.application.activetutorial;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ixvano.dmagazine.activetutorial.ActiveTutorialKey;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * アクティブチュートリアルを識別する識別子です。
 */
public class CyActiveTutorialIdentifier {

    /**
     * CyType
     */
    @IntDef({
            // Lint accepts only these ten constants where an int is annotated with CyType; with
            // SOURCE retention the check is never made at run time.
            CyActiveTutorialIdentifier.CYTUTORIAL_TYPE_STARTUP,
            CyActiveTutorialIdentifier.CYTUTORIAL_TYPE_FREEPLAN_LOGIN,
            CyActiveTutorialIdentifier.CYTUTORIAL_TYPE_LOGIN,
            CyActiveTutorialIdentifier.CYTUTORIAL_TYPE_MYBOOK,
            CyActiveTutorialIdentifier.CYTUTORIAL_TYPE_MYBOOK_BUYED,
            CyActiveTutorialIdentifier.CYTUTORIAL_TYPE_MYBOOK_HISTORY,
            CyActiveTutorialIdentifier.CYTUTORIAL_TYPE_MYBOOK_FAVORITE,
            CyActiveTutorialIdentifier.CYTUTORIAL_TYPE_MYBOOK_BUYED_BOOKSHELF,
            CyActiveTutorialIdentifier.CYTUTORIAL_TYPE_BOOKSHELF,
            CyActiveTutorialIdentifier.CYTUTORIAL_TYPE_BOOKSHELF_SELECT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CyType {
    }

    public static final int CYTUTORIAL_TYPE_STARTUP = 0;
    public static final int CYTUTORIAL_TYPE_FREEPLAN_LOGIN   = 1;
    public static final int CYTUTORIAL_TYPE_LOGIN   = 2;
    public static final int CYTUTORIAL_TYPE_MYBOOK_BUYED = 4;
    public static final int CYTUTORIAL_TYPE_MYBOOK_HISTORY   = 5;
    public static final int CYTUTORIAL_TYPE_MYBOOK_FAVORITE = 6;
    /**
     * Values run 0 through 9 without gaps, but MYBOOK is 3 while declared after its MYBOOK_
     * sub-types, so declaration order does not match numeric order.
     */
    public static final int CYTUTORIAL_TYPE_MYBOOK = 3;
    public static final int CYTUTORIAL_TYPE_MYBOOK_BUYED_BOOKSHELF = 7;
    public static final int CYTUTORIAL_TYPE_BOOKSHELF = 8;
    public static final int CYTUTORIAL_TYPE_BOOKSHELF_SELECT = 9;

    /** アクティブチュートリアル仕様上の状態を表します。 */
    private final ActiveTutorialType mType;
    /** アクティブチュートリアル仕様上のキーです。 */
    private final ActiveTutorialKey mKey;

    /**
     * コンストラクタ
     *
     * @param type アクティブチュートリアルの仕様上の状態を表す値
     * @param key アクティブチュートリアルの仕様上のキー
     */
    public CyActiveTutorialIdentifier(@NonNull ActiveTutorialType type, @NonNull ActiveTutorialKey key) {
        // Both fields are final, so an identifier never changes after construction; no null check
        // is made here, and @NonNull only guides static analysis.
        mType = type;
        mKey = key;
    }

    /**
     * アクティブチュートリアルの仕様上の状態を表す値を返します。
     *
     * @return アクティブチュートリアルの仕様上の状態を表す値
     */
    @NonNull
    public ActiveTutorialType getType() {
        return mType;
    }

    /**
     * アクティブチュートリアルの仕様上のキーを返します。
     *
     * @return アクティブチュートリアルの仕様上のキー
     */
    @NonNull
    public ActiveTutorialKey getKey() {
        return mKey;
    }
}
