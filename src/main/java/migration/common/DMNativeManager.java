/*
 * Serializes access to a native library behind the class lock, with a reference count so the
 * native side is initialized by the first MGVInitialize and torn down only by the MGVFinalize that
 * brings the count back to zero. DecryptAESContentData wraps each native decrypt in its own
 * initialize/finalize pair. Because of that pairing, a decrypt called while another holder is
 * active does not re-initialize the native side.
 */
package migration.common;

import java.io.IOException;

public class DMNativeManager {
	
	private static int mReferenceCount;
	public static final boolean CONFIG_RAW_CONTENT_MODE = false;
	
	public static synchronized void MGVInitialize() {
		++mReferenceCount;
		if(mReferenceCount > 1) {
			return;
		}
		
		nativeMGVInitialize();
		nativeSetRawContents(CONFIG_RAW_CONTENT_MODE);
		return;
	}
	
	public static synchronized void MGVFinalize() {
		--mReferenceCount;
		if(mReferenceCount > 0) {
			return;
		}
		else if(mReferenceCount < 0) {
			mReferenceCount = 0;
			return;
		}
		
		nativeMGVFinalize();
		return;
	}
	
	/**
	 * AES暗号化データの復号
	 * @param data 暗号化された読み込み対象の data
	 * @param secretKey AES 暗号化の secret key
	 * @param deviceId DeviceID
	 * @return decripted ByteArray, 読み込みerrorやMemory不足の場合はnull
	 */
	public static synchronized byte[] DecryptAESContentData(byte[] data, byte[] secretKey, byte[] deviceId) {
		/* dataまたはsecretKeyが存在しなければ返却 */
		if(data == null || secretKey == null) {
			return null;
		}
		try {
			MGVInitialize();
			
			byte[] retval = nativeDecryptAESContentData(data, secretKey, deviceId);
			return retval;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			MGVFinalize();
		}
		
		return null;
	}
    
    /**
     * @param enable rawコンテンツモード設定
     * @return nativeの戻り値
     */
    public static native int nativeSetRawContents(boolean enable);
    
	/**
	 * MGVInitialize初期化
	 */
	private static native void nativeMGVInitialize();
	
	/**
	 * MGVFinalize後処理
	 */
	private static native void nativeMGVFinalize();
	
	private static native byte[] nativeDecryptAESContentData(byte[] data, byte[] secretKey,
			byte[] deviceId) throws IOException;
}
