/*
 * Data returned by a genre lookup: a result code string and a list of Genre entries carrying tag
 * code and tag id. It is filled by the LoganSquare mappers in this package. ResultCode lists the
 * known result values, but mResult stays a plain String, so it is checked by comparing it with
 * getCode().
 */
package jp.ixrivo.app.common.recommend;

import java.util.List;

public class GetArticleGenreResponse {

    private String mResult;

    private List<Genre> mGenres;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public List<Genre> getGenres() {
        return mGenres;
    }

    public void setGenres(List<Genre> genres) {
        mGenres = genres;
    }

    /**
     * Maps each outcome to the five-digit code string that appears in "result". Use
     * getCode().equals(getResult()) to test it, because no lookup from a code back to a constant
     * is defined.
     */
    public enum ResultCode {
        SUCCESS("00000"),
        NOT_DATA("00001"),
        REQUEST_PARAM_ERROR("40000"),
        SERVER_ERROR("50000");

        private final String mCode;

        ResultCode(String code) {
            mCode = code;
        }

        public String getCode() {
            return mCode;
        }
    }

    /**
     * Package-private, so only code in this package, including its mappers, can create or name
     * this type.
     */
    static class Genre {

        private String mTagCode;

        private String mTagId;

        public String getTagCode() {
            return mTagCode;
        }

        public void setTagCode(String tagCode) {
            mTagCode = tagCode;
        }

        public String getTagId() {
            return mTagId;
        }

        public void setTagId(String tagId) {
            mTagId = tagId;
        }
    }

}
