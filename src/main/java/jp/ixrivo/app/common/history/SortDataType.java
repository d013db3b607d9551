package jp.ixrivo.app.common.history;

/**
 * \~japanese 
 * @brief ソート対象種別
 * \
 *
 * \~english
 * @brief Data type to be sorted.
 * \
 */
public enum SortDataType {
    /**
     * Each constant selects one history manager in sortReadingHistoryList.
     */
    SORT_TYPE_BIG_GENRE(0),
    SORT_TYPE_SERIES(1),
    SORT_TYPE_CREATOR(2);

    private final int mType;

    SortDataType(final int type) {
        mType = type;
    }
}
