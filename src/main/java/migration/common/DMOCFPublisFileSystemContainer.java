package migration.common;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reads content files for one content ID. Names ending in ".enc" are decrypted with a license blob
 * loaded once by the constructor; other files are returned as stored.
 */
public class DMOCFPublisFileSystemContainer {
	private static final String LOGTAG = "DMOCFPublisFileSystemContainer : ";

	private final transient ReentrantLock mDownloadRequestLock = new ReentrantLock();
    private final transient DMFileManager mFileManager;	// FileManager
	private final transient DMContentsManager mContentManager;	// ContentsManager
    
    private final transient String mDeviceId;
    
    private final transient String mContentId;

    private final transient String mClippingId;
    
    private final transient byte[] mLicenseCache;

	private static final String ENC_SUFFIX = ".enc";

	/**
	 * OCFオブジェクトのインスタンスを作成. 
	 * キャッシュ用. .encファイルの復号のために、ClippingIDを必要としない。
	 * @param contentManager コンテンツ操作管理
	 * @param fileManager ファイル操作管理
	 * @param deviceID DeviceID
	 * @param contentId コンテンツID
	 * @throws IOException 読み込みerror発生時				
	 */
	public DMOCFPublisFileSystemContainer(DMContentsManager contentManager, DMFileManager fileManager, String deviceID, 
			String contentId)throws IOException {
		this.mContentManager = contentManager;
		this.mFileManager = fileManager;
		this.mDeviceId = deviceID;
		this.mContentId = contentId;
		this.mClippingId = null;
		
		// Without a clipping ID, the license comes from the cache store. A load error throws
		// IOException from the constructor.
		this.mLicenseCache = mContentManager.loadLicenseRawFileOfCache(this.mContentId);

	}
	
	/**
	 * OCFオブジェクトのインスタンスを作成. 
	 * @param contentManager コンテンツ操作管理
	 * @param fileManager ファイル操作管理
	 * @param deviceID DeviceID
	 * @param docomoId ユーザID
	 * @param contentId コンテンツID
	 * @param clippingId クリッピングID
	 * @throws IOException 読み込みerror発生時
	 */
	public DMOCFPublisFileSystemContainer(DMContentsManager contentManager, DMFileManager fileManager, String deviceID, 
			String docomoId, String contentId, String clippingId)throws IOException {
		
		this.mContentManager = contentManager;
		this.mFileManager = fileManager;
		this.mDeviceId = deviceID;
		this.mContentId = contentId;
		this.mClippingId = clippingId;

		this.mLicenseCache = mContentManager.loadLicenseRawFileOfClipping(docomoId, this.mContentId, this.mClippingId);
    }

	/**
     * キャシュからの contents 取り出し
     * @param path 対象pathまたはディレクトリ
     * @throw IOException decrypt の諸エラーを含んでいる。
     */
	public byte[] openContentForCache(final String path) throws IOException{
		byte[] ret;
		// Case-sensitive suffix test. Non-".enc" files skip the lock and decryption, and
		// loadStorage returns null for missing ones.
		if(!path.endsWith(ENC_SUFFIX)){
			//直接読み込み
			ret = mFileManager.loadStorage(path);
			return ret;
		}
		
		// Decryption is serialized per instance.
		mDownloadRequestLock.lock();
		try {
			ret = createDecryptFileForCache(path);
			if(ret == null) {
				Log.d("DMagazineMigration : ", LOGTAG + "### In openContent, not exist target. target_file=" + path);
			}
		} finally {
			mDownloadRequestLock.unlock();
		}
		
		return ret;
	}
	
	/**
	 * 復号化
	 * @param path 対象pathまたはディレクトリ　ファイル名つき
	 * @return 復号したデータ
	 * @throws IOException decrypt の諸エラーを含んでいる。
	 */
	private final byte[] createDecryptFileForCache(final String path) throws IOException{
		byte[] decryptedData = null;
		
		byte[] encFile = mFileManager.loadStorage(path);
		
		// A missing or empty ".enc" file throws IOException rather than yielding null.
		if(encFile== null || encFile.length <= 0){
			throw new IOException(String.format(LOGTAG + "# cannot load encfile", encFile));
		}

		// The device ID is converted with the platform default charset; a null mDeviceId throws
		// NullPointerException here.
		decryptedData = DMNativeManager.DecryptAESContentData(encFile, mLicenseCache, mDeviceId.getBytes());
		
		if(decryptedData == null) {
			throw new IOException(String.format(LOGTAG + "# cannot decrypt encfile", decryptedData));
		}
		
		return decryptedData;
	}
	
	
}
