/*
 * Represents a content ID made of four, four and eight digits joined by underscores, plus static
 * helpers that check IDs and derive them from strings and directory trees. The constructor only
 * stores the raw string. The publisher, magazine and content parts stay empty and the validity
 * flag stays false until set parses a string against the pattern. In the subscription model the
 * product ID is a SHA-256 hex hash of the content ID, and getAllProductIdInDir applies this to IDs
 * rebuilt from the publisher/magazine/content folder layout.
 */
package jp.ixrivo.app.core.content.content;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.service.ServiceManager;

/**
 * コンテンツ ID を扱うクラスです。
 */
public class ContentId {
    private static final Pattern CONTENT_ID_PATTERN = Pattern.compile("(\\d{4})_(\\d{4})_(\\d{8})");
    private static final int GROUP_PUBLISHER_NO = 1;
    private static final int GROUP_MAGAZINE_NO = 2;
    private static final int GROUP_CONTENT_NO = 3;

    private String mPublisherNo = "";
    private String mMagazineNo = "";
    private String mContentNo = "";

    private boolean mIsValid = false;
    /**
     * Holds the raw string from the constructor. getContentId and toString return it unchanged,
     * and set never updates it.
     */
    private String mContentId;

    /**
     * 指定されたコンテンツ ID で初期化します。
     *
     * @param contentId コンテンツ ID
     */
    public ContentId(String contentId) {
        // set is not called here, so isValid() stays false and getMagazineId() returns "_" until
        // set is called separately.
        this.mContentId = contentId;
    }

    public static ContentId fromPath(String fileName) {
        String[] dirNames = fileName.split("/");
        String contentId = null;
        // Needs at least three path segments. For example "1234/5678/12345678/page.jpg" gives
        // "1234_5678_12345678", while "1234/5678" leaves the ID null. A leading slash makes the
        // first segment empty.
        if (dirNames.length >= 3){
            contentId = dirNames[0] + "_" + dirNames[1] + "_" + dirNames[2];
        }
        return new ContentId(contentId);
    }

    /**
     * 有効なコンテンツ ID かを返します。
     *
     * @return 有効なコンテンツ ID なら <code>true</code>
     */
    public boolean isValid() {
        return mIsValid;
    }

    /**
     * 指定されたコンテンツ ID が有効かを返します。
     *
     * @param contentId 指定されたコンテンツ ID
     * @return 指定されたコンテンツ ID が有効なら <code>true</code>
     */
    public static boolean isValid(String contentId) {
        if (contentId == null) {
            return false;
        }
        // matches() needs the whole string to fit the pattern, so "1234_5678_12345678x" or a
        // missing underscore fails.
        return CONTENT_ID_PATTERN.matcher(contentId).matches();
    }

    /**
     * コンテンツ ID を設定します。
     *
     * @param contentId コンテンツ ID
     * @return 設定が成功すれば <code>true</code> 。失敗したら <code>false</code> とし、すべての値を初期化します。
     */
    public boolean set(String contentId) {
        // Every part is cleared first, so a failed parse never keeps values from an earlier
        // successful call.
        mPublisherNo = "";
        mMagazineNo = "";
        mContentNo = "";
        mIsValid = false;
        if (contentId == null) {
            return false;
        }
        Matcher m = CONTENT_ID_PATTERN.matcher(contentId);
        if (!m.matches()) {
            return false;
        }
        mPublisherNo = m.group(GROUP_PUBLISHER_NO);
        mMagazineNo = m.group(GROUP_MAGAZINE_NO);
        mContentNo = m.group(GROUP_CONTENT_NO);
        mIsValid = true;
        return true;
    }

    /**
     * 発行者 ID を返します。
     *
     * @return 発行者 ID
     */
    public String getPublisherNo() {
        return mPublisherNo;
    }

    /**
     * 雑誌 ID を返します。
     *
     * @return 雑誌 ID
     */
    public String getMagazineNo() {
        return mMagazineNo;
    }

    /**
     * コンテンツ ID を返します。
     *
     * @return コンテンツ ID
     */
    public String getContentNo() {
        return mContentNo;
    }

    /**
     * 雑誌コードを返します。
     *
     * @return 雑誌コード
     */
    public String getMagazineId() {
        // Built from the parsed parts rather than mContentId, so it shows the state after the last
        // set call.
        return mPublisherNo + '_' + mMagazineNo;
    }

    /**
     * コンテンツコードを返します。
     *
     * @return コンテンツコード
     */
    public String getContentId() {
        return mContentId;
    }

    /**
     * コンテンツ IDから、雑誌IDのみを取り出して返します。
     *
     * @return 雑誌ID
     */
    public static String getMagazineId(String contentId) {
        // Takes the first nine characters, which hold the publisher and magazine parts and the
        // underscore between them. "1234_5678_12345678" gives "1234_5678", and null or shorter
        // input gives an empty string. The format is not checked.
        if (contentId != null && contentId.length() >= 9) {
            return contentId.substring(0, 9);
        }
        return "";
    }

    /**
     * プロダクトIDの取得
     * @return プロダクトID
     */
    public String getProductId(){
        // Only the subscription model derives a product ID: the SHA-256 hex of "cid2pid:" followed
        // by the raw content ID. Every other model returns null.
        if (ServiceManager.ModelType.SUBSCRIPTION.equals(ServiceManager.getInstance().getModelType())){
            return StringUtility.toSha256HashHex("cid2pid:" + getContentId());
        }
        return null;
    }

    /**
     * コンテンツタイプの取得
     * @return コンテンツタイプ
     */
    public ContentType getContentType(){
        if (ServiceManager.ModelType.SUBSCRIPTION.equals(ServiceManager.getInstance().getModelType())){
            // Outside the subscription model there is no content type, and null is returned.
            return ServiceManager.getInstance().getContentType(AccountType.SUB);
        }
        return null;
    }


    /**
     * 指定したフォルダ内のプロダクトIDを全て取得します。<br/>
     * 対象のディレクトリ構成は、発行者、雑誌、コンテンツです。<br/>
     *
     * @param contentRootDir 対象ディレクトリ
     * @return プロダクトリスト
     */
    public static List<String> getAllProductIdInDir(File contentRootDir) {
        List<String> productIdList = new ArrayList<>();
        // 発行者
        File[] publisherFiles = contentRootDir.listFiles();
        if (publisherFiles != null) {
            // Only the first magazine directory and the first content directory listed under each
            // publisher are used. listFiles gives no order guarantee, so which entry counts as
            // first depends on the file system.
            for (File publisherFile : publisherFiles) { // 各発行者から1ディレクトリずつ取得
                // 雑誌
                File[] magazineFiles = publisherFile.listFiles();
                if (magazineFiles != null && magazineFiles.length != 0) {
                    // コンテンツ
                    File[] contentFiles = magazineFiles[0].listFiles();
                    if (contentFiles != null && contentFiles.length != 0) {
                        String contentId = String.format("%s_%s_%s",
                                publisherFile.getName(),
                                magazineFiles[0].getName(),
                                contentFiles[0].getName());
                        // getProductId returns null outside the subscription model, so the list
                        // can then hold null entries.
                        String productId = new ContentId(contentId).getProductId();
                        productIdList.add(productId);
                    }
                }
            }
        }
        return productIdList;
    }

    /**
     * 設定された値で組み立てられたコンテンツ ID を返します。
     *
     * @return コンテンツ ID
     * @see #getContentId()
     */
    @Override
    public String toString() {
        return getContentId();
    }

    /**
     * 指定したフォルダ内のハッシュ値を全て取得します。<br/>
     *
     * @param targetDir 対象ディレクトリ
     * @return IDリスト
     */
    public static List<String> getIdsUnderTheDir(File targetDir){
        List<String> hashList = new ArrayList<>();
        File[] hashFiles = targetDir.listFiles();
        // listFiles is null for a plain file or an unreadable directory, and either case returns
        // an empty list.
        if(targetDir.isFile() || hashFiles == null){
            return hashList;
        }
        for (File file : hashFiles) {
            String fileName = file.getName();
            // Keeps any entry, file or directory, whose name length equals
            // ContentUtility.PRODUCT_ID_LENGTH. Nothing else about the name is checked.
            if (fileName.length() == ContentUtility.PRODUCT_ID_LENGTH)
                hashList.add(fileName);
        }
        return hashList;
    }

}
