/*
 * Encrypts and decrypts byte arrays and files with AES in CBC mode, using a key supplied by the
 * caller, and also hands out initialized Cipher objects. When the class loads, the static block
 * tests padding names by decrypting a fixed block and keeps the working one in
 * sCipherTransformation, which every later cipher uses. The public encrypt and decrypt methods
 * route through useCipherWithIv, which checks its inputs, gets a cipher from getCipherWithIv and
 * streams the data through it. Failures are logged and returned as null, never thrown.
 */
package jp.ixrivo.app.core.identity.security;

import android.os.Build;

import com.google.android.gms.common.util.ArrayUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.core.identity.device.DeviceManager;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import timber.log.Timber;

/**
 * 暗号操作クラス
 */
public class SecurityManager {

    /**
     * getInitVector hashes this into the default IV for every method without an IV argument, so
     * such data decrypts only with that same IV.
     */
    private static final byte[] IV_PHRASE =
            "MagazineWalker".getBytes();

    /**
     * Accepted key sizes, for AES-128, AES-192 and AES-256; any other length makes getCipherWithIv
     * return null.
     */
    private static final int[] VALID_KEY_BYTE_LENGTHS = new int[]{
            16, 24, 32};

    private static final String PKCS_5_PADDING = "AES/CBC/PKCS5Padding";
    private static final String PKCS_7_PADDING = "AES/CBC/PKCS7Padding";
    private static final String CRYPT_ALGORITHM = "AES";
    private static final String HASH_ALGORITHM = "MD5";

    /**
     * Set once by the static block and read by getCipherWithIv; the constants it needs are
     * declared above the block, so they are initialized first.
     */
    private static String sCipherTransformation;

    static {
        initCipherTransformation();
    }

    /**
     * Tries PKCS5 and then PKCS7. When a provider rejects a name, Cipher.getInstance throws inside
     * getCipherWithIv, decrypt returns null and the test fails, so the next name is tried. If both
     * fail, PKCS5 is kept anyway.
     */
    private static void initCipherTransformation() {
        // PKCS5Paddingでテスト復号できるか確認
        sCipherTransformation = PKCS_5_PADDING;
        if (isSuccessDecrypted()) {
            Timber.d("sCipherTransformation = %s", sCipherTransformation);
            return;
        }

        // PKCS7Paddingでテスト復号できるか確認
        sCipherTransformation = PKCS_7_PADDING;
        if (isSuccessDecrypted()) {
            Timber.d("sCipherTransformation = %s", sCipherTransformation);
            return;
        }

        // default
        sCipherTransformation = PKCS_5_PADDING;
    }

    /**
     * Decrypts one 16-byte block, a single AES block, with a fixed 32-byte key and the default IV
     * under the current transformation, and passes only if the hex of the result equals the
     * expected string.
     */
    private static boolean isSuccessDecrypted() {
        final byte[] in = new byte[]{
                0x54, (byte) 0x8c, (byte) 0xaa, (byte) 0xc6, (byte) 0x95,
                (byte) 0xc2, 0x23, 0x1a, 0x3b, 0x37, (byte) 0x9b, (byte) 0xe6, 0x4d,
                (byte) 0xad, 0x2c, 0x10};
        try {
            byte[] key = Hex.decodeHex("01da11dd54f6a20cc696f0dd8d0e4d8d9120d98aed07adb638fe1c165abc1568".toCharArray());
            // decrypt reports its own failures as null rather than throwing, so only a malformed
            // hex key reaches the catch below.
            byte[] out = decrypt(in, key);
            if (out != null && "34af960f7ac9421afa".equals(new String(Hex.encodeHex(out)))) {
                return true;
            }
        } catch (DecoderException e) {
            Timber.e(e, "test decode is failed with " + sCipherTransformation);
        }

        // The leading 3 marks this test failure, beside the 1 and 2 logged below for encryption
        // and decryption errors.
        String param = String.format("3,%s,%s,%s",
                Build.MODEL, DeviceManager.getInstance().getFixedLengthOsVersion(), sCipherTransformation);
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1901, param);
        return false;
    }

    /**
     * MD5 gives 16 bytes, the AES block size that CBC needs for its IV; if MD5 is unavailable the
     * result is null and every call using the default IV returns null.
     */
    private static byte[] getInitVector() {
        byte[] result = null;
        try {
            result = MessageDigest.getInstance(HASH_ALGORITHM).digest(IV_PHRASE);
        } catch (NoSuchAlgorithmException e) {
            Timber.e(e, "Create hash of iv failed!");
        }
        return result;
    }

    public static byte[] encrypt(byte[] src, byte[] key) {
        return encrypt(src, key, getInitVector());
    }

    public static byte[] encrypt(byte[] src, byte[] key, byte[] iv) {
        return useCipherWithIv(true, new BufferedInputStream(new ByteArrayInputStream(src)), key, iv);
    }

    public static byte[] decrypt(byte[] src, byte[] key) {
        return decrypt(src, key, getInitVector());
    }

    public static byte[] decrypt(byte[] src, byte[] key, byte[] iv) {
        return useCipherWithIv(false, new BufferedInputStream(new ByteArrayInputStream(src)), key, iv);
    }

    /**
     * A missing file yields null; a failing close is only logged, so a result already decrypted is
     * still returned.
     */
    public static byte[] decrypt(File src, byte[] key) {
        byte[] result = null;
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(src))) {
            result = useCipherWithIv(false, inputStream, key, getInitVector());
        } catch (FileNotFoundException e) {
            Timber.e(e, "Create hash of iv failed!");
        } catch (IOException e) {
            Timber.e(e, "Failed to close input stream.");
        }
        return result;
    }

    /**
     * A null stream, key or IV gives null up front; exceptions from the block loop, such as bad
     * padding when decrypting, are logged with 1 for encryption or 2 for decryption and also give
     * null.
     */
    private static byte[] useCipherWithIv(
            boolean isEncryption, InputStream inputStream, byte[] key, byte[] iv) {

        if (inputStream == null) {
            Timber.e("Invalid parameter. inputStream is null.");
            return null;
        }

        if (key == null) {
            Timber.e("Invalid parameter. key is null.");
            return null;
        }

        if (iv == null) {
            Timber.e("Invalid parameter. iv is null.");
            return null;
        }

        Cipher cipher = getCipherWithIv(isEncryption, key, iv);
        if (cipher == null) {
            Timber.e("Failed to get cipher.");
            return null;
        }

        try {
            return useCipherWithBlocks(cipher, inputStream);
        } catch (Exception e) {
            String param = isEncryption
                    ? "1,%s"
                    : "2,%s";
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1901, param, e);
            Timber.e(e, "Decryption failed! inputStream=%s", inputStream);
            return null;
        }
    }

    /**
     * CipherオブジェクトでStreamを処理する.
     *
     * @param cipher      暗号オブジェクト
     * @param inputStream 入力ストリーム
     * @return 処理後のデータ
     */
    private static byte[] useCipherWithBlocks(Cipher cipher, InputStream inputStream)
            throws IOException, BadPaddingException, IllegalBlockSizeException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int processedBlocks;
        byte[] bytes = new byte[8192];

        // read returns -1 at end of stream; update may hold back a partial block, which doFinal
        // later flushes, adding padding on encryption or checking and stripping it on decryption.
        while ((processedBlocks = inputStream.read(bytes)) > 0) {
            outputStream.write(cipher.update(bytes, 0, processedBlocks));
        }

        outputStream.write(cipher.doFinal());
        return outputStream.toByteArray();
    }

    /**
     * Returns an initialized Cipher with the default IV for callers that make their own update and
     * doFinal calls; null if the key is invalid.
     */
    public static Cipher getCipherForEncryption(byte[] key) {
        return getCipherWithIv(true, key, getInitVector());
    }

    public static Cipher getCipherForDecryption(byte[] key) {
        return getCipherWithIv(false, key, getInitVector());
    }

    /**
     * IV指定で暗号オブジェクト取得.
     *
     * @param isEncryption 暗号化(true:暗号化、false:復号化)
     * @param key          暗号キー
     * @param iv           IV
     * @return 暗号オブジェクト
     */
    private static Cipher getCipherWithIv(boolean isEncryption, byte[] key, byte[] iv) {

        if (key == null) {
            Timber.e("Invalid parameter. key is null.");
            return null;
        }

        if (iv == null) {
            Timber.e("Invalid parameter. iv is null.");
            return null;
        }

        // Example: a 20-byte key is not 16, 24 or 32, so this returns null with a warning and no
        // error log.
        if (!ArrayUtils.contains(VALID_KEY_BYTE_LENGTHS, key.length)) {
            Timber.w("Invalid key size(%d bytes).", key.length);
            return null;
        }

        Cipher cipher;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, CRYPT_ALGORITHM);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            // Each call builds a new Cipher; failures from getInstance or init, such as an unknown
            // transformation, are logged and give null.
            cipher = Cipher.getInstance(sCipherTransformation);
            cipher.init(isEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    secretKeySpec, ivParameterSpec);
        } catch (Exception e) {
            String param = isEncryption
                    ? "1,%s"
                    : "2,%s";
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1901, param, e);
            Timber.e(e, "Filed to create cipher!");
            return null;
        }
        return cipher;
    }


}
