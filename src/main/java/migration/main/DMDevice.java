/*
 * Derives a device identifier from the telephony device ID, falling back to Build.SERIAL, and
 * renders it in two hashed forms. getDeviceIdOldFormat hashes the raw ID with SHA256 into
 * upper-case hex and appends a fixed suffix. getDeviceId then MD5-hashes that whole old-format
 * string into 32 upper-case hex characters. Both forms share the same hex conversion, and both
 * throw IllegalStateException when no usable source exists.
 */
package migration.main;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DMDevice {
    private static final String LOGTAG = "DMDevice : ";
    
    /** DeviceID の取得 */
    static String getDeviceId(Context context) {
    	Log.i("DMagazineMigration : ", LOGTAG + "getDeviceId");
        StringBuilder builder = new StringBuilder();
        // The MD5 input is the old-format string, not the raw ID, so any change to the hash or
        // suffix in passFilterOldFormat also changes this result.
        passFilter(getDeviceIdOldFormat(context), builder);
        return builder.toString();
    }
    
    /** DeviceID の取得(@return 現状からDeviceIDを創造する) */
    static String getDeviceIdOldFormat(Context context) {
        StringBuilder builder = new StringBuilder();
        StringBuilder original = new StringBuilder();
        setDeviceId(context, original);
        passFilterOldFormat(original.toString(), builder);
        return builder.toString();
    }
    
    /** IMEIもしくはシリアル番号の取得 */
    private static void setDeviceId(Context context, StringBuilder builder) {
        String tmp = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getDeviceId() != null && !telephonyManager.getDeviceId().equalsIgnoreCase("unknown")
                    && telephonyManager.getDeviceId().length() != 0) {
                tmp = telephonyManager.getDeviceId();
            } else {
                tmp = null;
            }
        }catch (RuntimeException e) {
            e.printStackTrace();
			tmp = null;
        }catch (Exception e) {
            e.printStackTrace();
            tmp = null;
        }
        // tmp is null when the telephony ID is null, empty or "unknown" in any letter case, or
        // when any exception was raised while querying it; each of these cases hands off to the
        // serial.
        if(null == tmp){
            setSerialId(builder);
            return;
        }
        builder.append(tmp);
    }
    /** シリアル番号の取得(@return シリアル番号を作成) **/
    private static void setSerialId(StringBuilder builder) {
        // Unlike the telephony path, an unusable serial has no fallback: the exception propagates
        // out through both getters.
        if(null == Build.SERIAL || Build.SERIAL.length() == 0 || Build.SERIAL.equalsIgnoreCase("unknown")){
            throw new IllegalStateException("serial isn't available");
        }
        builder.append(Build.SERIAL);
    }
    
   
    /** DeviceID のフィルター(@return MD5にてハッシュ値へ変換) */
    private static void passFilter(String value, StringBuilder builder) {
        byte[] digest = null;
        try {
            // getBytes uses the platform default charset. If the algorithm is unavailable, the
            // builder is left untouched.
            digest = createMessageDigest(value.getBytes(), "MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return;
        }
        if(null == digest){
            return;
        }
        String dgs = convertByteArrayToHexString(digest).toUpperCase();
        builder.append(dgs);
    }
    
    static void passFilterOldFormat(String value, StringBuilder builder) {
        byte[] digest = null;
        try {
            digest = createMessageDigest(value.getBytes(), "SHA256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return;
        }
        if(null == digest){
            return;
        }
        String dgs = convertByteArrayToHexString(digest).toUpperCase();
        builder.append(dgs);
        // A 32-byte SHA256 digest gives 64 hex characters, and the 9-character suffix brings the
        // total to 73.
        builder.append("ACSPUBECO");
    }
    
    /** ダイジェストの取得 @return 指定されたアルゴリズムでハッシュ値を生成 */
    private static byte[] createMessageDigest(byte[] toMsg, String algorithm) throws NoSuchAlgorithmException {        
        MessageDigest md = MessageDigest.getInstance(algorithm);
        return md.digest(toMsg);
    }
    
    /** バイト配列を16進文字列に変換する */
    private static String convertByteArrayToHexString(byte[] digest) {
        StringBuilder ret = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte such as -1 into 255 ("ff"). A one-digit
            // result such as "a" for 10 gets a leading '0', so every byte takes exactly two
            // characters.
            String hs = Integer.toHexString(0xff & b);
            if(hs.length() == 1){
                ret.append('0');
            }
            ret.append(hs);
        }
        String retString = ret.toString();
        if(retString.length() != digest.length * 2){
        	new IllegalStateException("ret length is wrong");
        }
        return retString;
    }
}
