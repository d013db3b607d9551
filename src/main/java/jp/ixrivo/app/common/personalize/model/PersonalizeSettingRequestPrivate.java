/*
 * Request model holding an account id, a PersonalizeSelectedInfo and a method string that starts
 * out as PRIVATE_METHOD_E4ACC. Its JSON mapper fills it through the setters.
 */
package jp.ixrivo.app.common.personalize.model;

public class PersonalizeSettingRequestPrivate {

    private static final String PRIVATE_METHOD_E4ACC = "e4acc";

    private String mPrivateMethod = PRIVATE_METHOD_E4ACC;  /* 暗号化ハッシュ生成方法 */

    private String mAccountId;  /* アカウントID*/
    private PersonalizeSelectedInfo mPrivate;  /* private (configuration) */

    public PersonalizeSettingRequestPrivate() {
    }

    /**
     * Goes through the setters, so the selected info passed in is kept as its clone() result
     * rather than the caller's reference.
     */
    public PersonalizeSettingRequestPrivate(String accountId, PersonalizeSelectedInfo personalizeSelectedInfo) {
        this();

        setAccountId(accountId);
        setPrivate(personalizeSelectedInfo);
    }

    public String getPrivateMethod() {
        return mPrivateMethod;
    }

    public void setPrivateMethod(String privateMethod) {
        mPrivateMethod = privateMethod;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    /**
     * Each call returns a new clone() result instead of the held instance, so callers must use
     * setPrivate to change what this request holds.
     */
    public PersonalizeSelectedInfo getPrivate() {
        return mPrivate == null ? null : mPrivate.clone();
    }

    public void setPrivate(PersonalizeSelectedInfo personalizeSelectedInfo) {
        mPrivate = personalizeSelectedInfo == null ? null : personalizeSelectedInfo.clone();
    }

}
