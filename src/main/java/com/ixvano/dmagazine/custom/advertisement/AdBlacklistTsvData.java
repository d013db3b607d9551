package com.ixvano.dmagazine.custom.advertisement;

/**
 * 広告除外リスト 1行分のデータ
 * <p>
 * One line of the blacklist TSV: the id (first column) and its code (second column, "product" for
 * a product id, else a tag code).
 */
public class AdBlacklistTsvData {
    private String mId;
    private String mCode;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }
}
