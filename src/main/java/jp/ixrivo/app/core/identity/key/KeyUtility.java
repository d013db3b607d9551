/*
 * Decodes a hex-encoded content key for the caller and saves an encrypted copy to that content's
 * key file. The content ID is the last path element of contentDir. The key file path comes from
 * ContentUtility, built from the main account's content type and account ID.
 */
package jp.ixrivo.app.core.identity.key;

import java.io.File;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * 鍵ユーティリティ
 */
public class KeyUtility
{
    /**
     * Static helpers only, so no instances are created.
     */
    private KeyUtility()
    {
    }

    /**
     * コンテンツキーをデコードし、暗号化して保存します。
     *
     * @param encryptedContentKey 暗号化されたコンテンツキー
     * @param contentDir          保存先ディレクトリ (末尾がコンテンツID)
     * @return デコード後のコンテンツキー
     * @throws DecoderException コンテンツキーのデコードに失敗した場合
     */
    public static byte[] getContentKey(String encryptedContentKey, String contentDir) throws DecoderException
    {
        // EncryptedContentKey と、アカウントキーを取得します。
        byte[] encryptedContentKeyData = encryptedContentKey.getBytes();
        // The account key encrypts the stored copy below.
        byte[] accountKey = KeyManager.getAccountKey();

        // 暗号化後の contentKey の保存先パスを取得します。
        String contentKeyPath = ContentUtility.getContentKeyPath(new Product(new File(contentDir).getName(),
                ServiceManager.getInstance().getContentType(AccountType.MAIN), "000"), SessionManager.getInstance().getAccountId(AccountType.MAIN));

        // コンテンツキーをデコードします。
        byte[] contentKey = Hex.decodeHex(new String(encryptedContentKeyData).toCharArray());

        // 暗号化した鍵をファイルに保存します
        byte[] encryptedKey = jp.ixrivo.app.core.identity.security.SecurityManager.encrypt(encryptedContentKeyData, accountKey);
        // Reached only after decodeHex succeeded, so an odd-length or non-hex input throws
        // DecoderException and writes no file; the bytes encrypted here are those of the hex text
        // as received.
        ContentKey.saveContentKeyFile(contentKeyPath, encryptedKey, new File(contentDir));

        // Returns the decoded bytes, e.g. "0aff" becomes the two bytes 0x0a and 0xff.
        return contentKey;
    }
}
