package migration.util;

import java.io.File;
import java.util.List;

import migration.common.DMFileManager;

/**
 * <pre>
 * クリッピングユーティリティクラスです。
 * </pre>
 */
public class DMClippingUtils
{
	/***** Static Fields *****/
	/**
	 * クリッピングフォルダ
	 */
	private static final String CLIPPING_FOLDER_NAME = "CLIPPING";

	// クリッピングコンテンツデータのフォーマット（Access）
	private static final int MGV_CONTENTS_FORMAT_ACCESS = 1;

	/***** Static Methods *****/

	/**
	 * アカウントより、クリッピング格納先へのパスを取得します。
	 * 
	 * @param recv_my_account_id
	 * @return
	 */
	public static String getClippingDirFromAccountId(String recv_my_account_id) {
		// Relative path under the clipping root, one folder per account. A null id becomes the
		// text "null". Every other clipping path in this class starts with this prefix.
		return CLIPPING_FOLDER_NAME + File.separatorChar + recv_my_account_id;
	}

	/**
	 * ファイルのフルパスを取得します。
	 * 
	 * @param recv_my_account_id
	 * @param recv_content_id
	 * @param recv_article_id
	 * @param recv_page_index
	 * @return フルパスのファイル名
	 */
	public static String getClippingPagePath(String recv_my_account_id,
			String recv_content_id, String recv_article_id, int recv_page_index) {
		// The layout is CLIPPING/account/content/article/page. For example, account "a", content
		// "c", article "x" and page 3 give "CLIPPING/a/c/x/3" when the separator is '/'.
		return CLIPPING_FOLDER_NAME + File.separatorChar + recv_my_account_id
				+ File.separatorChar + recv_content_id + File.separatorChar
				+ recv_article_id + File.separatorChar + recv_page_index;
	}

	/**
	 * クリッピングデータ保存先のパスを取得します。
	 * 
	 * @param recv_my_account_id
	 * @param recv_content_id
	 * @param recv_article_id
	 * @param recv_page_index
	 * @return
	 */
	public static String getSaveClippingDataTargetPath(
			String recv_my_account_id, String recv_content_id,
			String recv_article_id, int recv_page_index) {
		// The content id appears twice: the page folder gets one more level named after the
		// content. The example above becomes "CLIPPING/a/c/x/3/c".
		String clippingPagePath = getClippingPagePath(recv_my_account_id,
				recv_content_id, recv_article_id, recv_page_index)
				+ File.separatorChar + recv_content_id;
		return clippingPagePath;
	}

	/**
	 * クリップ画像のパスを取得します。
	 * 
	 * @param filePath
	 * @param thumbnailFileName
	 * @return
	 */
	public static String getThumbnailImagePath(String filePath,
			String thumbnailFileName) {
		// "item/image/" is written with '/' whatever the platform separator is. "base" and "t.png"
		// give "base/item/image/t.png" when the separator is '/'.
		filePath += File.separatorChar + "item/image/" + thumbnailFileName;

		return filePath;
	}

	/**
	 * クリッピング格納先のディレクトリ有無を判別します。
	 * 
	 * @param my_account_id
	 * @param recv_content_id
	 * @param recv_article_id
	 * @param recv_page_index
	 * @return
	 */
	public static boolean isExistClippingTargetDir(String my_account_id,
			String recv_content_id, String recv_article_id,
			int recv_page_index) {
		// This checks the deepest folder from getSaveClippingDataTargetPath, not the page folder
		// above it.
		return DMFileManager.existsDir(
				getSaveClippingDataTargetPath(my_account_id, recv_content_id,
						recv_article_id, recv_page_index), false);
	}

	/**
	 * クリッピング格納先のディレクトリ有無を判別します。
	 * 
	 * @param my_account_id
	 * @param recv_content_id
	 * @param recv_article_id
	 * @param recv_page_index
	 * @return
	 */
	public static boolean deleteClippingFileTargetDir(String my_account_id,
			String recv_content_id, String recv_article_id,
			int recv_page_index) {
		return DMFileManager.existsDir(
				getSaveClippingDataTargetPath(my_account_id, recv_content_id,
						recv_article_id, recv_page_index), false);
	}

	/**
	 * 引数のアカウントIDを持ったクリッピングデータを全て削除します。
	 * 
	 * @param recv_my_account_id
	 */
	public static void deleteClippingDataAll(String recv_my_account_id) {
		// This removes the whole account folder, so every content, article and page clipped under
		// that account goes at once.
		DMFileManager.removeFile(getClippingDirFromAccountId(recv_my_account_id));
	}

	/***** Static InnerClass *****/
	/**
	 * <pre>
	 * クリッピングファイル検索クラス
	 * </pre>
	 */
	public static class DMClippingFileSearch
	{
		/**
		 * 指定パス配下のファイルを再帰的にリストへ追加します。
		 * 
		 * @param list 追加先リスト
		 * @param path 検索対象パス
		 */
		public void getListFilesExcludeContentData(List<String> list, String path) {
			// Walks the tree depth first and adds only plain files; directories are entered but
			// never added themselves. Entries are built from the given relative path, not from the
			// resolved full path.
			String fullPath = DMFileManager.createFileToPath(path, false);
			String[] fileNames = new File(fullPath).list();
			// list() gives null when the path is missing, is not a directory or cannot be read.
			// The list is then left unchanged.
			if (fileNames == null) {
				return;
			}
			// Order follows File.list(), which is not sorted.
			for (String fileName : fileNames) {
				File file = new File(fullPath, fileName);
				if (file.isDirectory()) {
					getListFilesExcludeContentData(list, path + File.separatorChar + file.getName());
				} else {
					list.add(path + File.separatorChar + fileName);
				}
			}
		}
	} // end of class DMClippingFileSearch

	/**
	 * <pre>
	 * クリッピング管理テーブルよりReadされる情報を持つ構造体
	 * </pre>
	 */
	public static class DMClippingInfo
	{
		public int mClippingId = 0; // クリッピングテーブル配下のId
		public String mAccountId = null; // アカウントId
		public String mContentId = null; // コンテンツId
		public String mArticleId = null; // 記事Id
		public String mContentVersion = null; // コンテンツバージョン
		public String mContentTitle = null; // コンテンツタイトル
		public String mArticleTitle = null; // 記事タイトル
		public int mSelectedPage = 0; // 選択ページ
		public int mTotalPage = 0; // トータルページ
		/**
		 * Defaults to "0" rather than null, so an unset date still has a value for clip ordering.
		 */
		public String mClippingDate = "0";// クリップした日時（クリップ順の基準値）
		public String mClippingThumbnail = null; // サムネイルURL
		/**
		 * Stays in the Access format unless the full constructor sets another one.
		 */
		public int mContentFormat = MGV_CONTENTS_FORMAT_ACCESS; // ContentsFormat
		// 画像の縦横
		public int mActualSizeWidth;
		public int mActualSizeHeight;

		/**
		 * コンストラクタ
		 */
		public DMClippingInfo() {
		}

		/**
		 * コンストラクタ
		 * 
		 * @param id
		 * @param aId
		 * @param cId
		 * @param acId
		 * @param ver
		 * @param cTitle
		 * @param aTitle
		 * @param selectPage
		 * @param totalPage
		 * @param date
		 * @param thumbnail
		 * @param iContentFormat
		 * @param iActualSizeWidth
		 * @param iActualSizeHeight
		 */
		public DMClippingInfo(int id, String aId, String cId, String acId,
				String ver, String cTitle, String aTitle, int selectPage,
				int totalPage, String date, String thumbnail,
				int iContentFormat, int iActualSizeWidth, int iActualSizeHeight) {
			this.mClippingId = id;
			this.mAccountId = aId;
			this.mContentId = cId;
			this.mArticleId = acId;
			this.mContentVersion = ver;
			this.mContentTitle = cTitle;
			this.mArticleTitle = aTitle;
			this.mSelectedPage = selectPage;
			this.mTotalPage = totalPage;
			this.mClippingDate = date;
			this.mClippingThumbnail = thumbnail;
			this.mContentFormat = iContentFormat;
			this.mActualSizeWidth = iActualSizeWidth;
			this.mActualSizeHeight = iActualSizeHeight;
		}

		/**
		 * クリッピングデータを保存するフォルダのパスを取得します。
		 * 
		 * @param recv_my_account_id 対象アカウントId
		 * @param recv_content_id 対象コンテンツId
		 * @param recv_article_id 対象記事Id
		 * @param recv_page_index 対象ページ数
		 * @return フォルダパス
		 */
		public static String getSaveClippingDataTargetPath(
				String recv_my_account_id, String recv_content_id,
				String recv_article_id, int recv_page_index) {
			// Gives the same result as the outer getSaveClippingDataTargetPath.
			String clipping_page_path = getClippingPagePath(recv_my_account_id,
					recv_content_id, recv_article_id, recv_page_index);
			return clipping_page_path + File.separatorChar + recv_content_id;
		}

		/**
		 * Gets the clipping page path.
		 * 
		 * @param recv_my_account_id
		 *            the recv_my_account_id
		 * @param recv_content_id
		 *            the recv_content_id
		 * @param recv_article_id
		 *            the recv_article_id
		 * @param recv_page_index
		 *            the recv_page_index
		 * @return file name of full path
		 */
		public static String getClippingPagePath(String recv_my_account_id,
				String recv_content_id, String recv_article_id,
				int recv_page_index) {
			return CLIPPING_FOLDER_NAME + File.separatorChar
					+ recv_my_account_id + File.separatorChar + recv_content_id
					+ File.separatorChar + recv_article_id + File.separatorChar
					+ recv_page_index;
		}

	} // end of class DMClippingInfo

	/**
	 * <pre>
	 * クリッピング管理テーブルの移行したデータを持つ構造体
	 * </pre>
	 */
	public static class DMCopyClippingInfo
	{
		public int mClippingId; // クリッピングテーブル配下のId
		public String mAccountId; // アカウントId
		public String mContentId; // コンテンツId
		public String mArticleId; // 記事Id
		public String mNewContentId; // Bb3コンテンツId
		public String mNewArticleId; // Bb3記事Id
		public String mContentVersion; // コンテンツバージョン
		public String mContentTitle; // コンテンツタイトル
		public String mArticleTitle; // 記事タイトル
		public int mSelectedPage; // 選択ページ
		public int mTotalPage; // トータルページ
		public String mClippingDate;// クリップした日時（クリップ順の基準値）
		/**
		 * The constructor takes no format, so a copied row keeps the Access format unless this
		 * field is set afterwards.
		 */
		public int mContentFormat = MGV_CONTENTS_FORMAT_ACCESS; // ContentsFormat
		// 画像の縦横
		public int mActualSizeWidth;
		public int mActualSizeHeight;
		public int mArticleStartPos;
		public int mArticleEndPos;

		/**
		 * コンストラクタ
		 * 
		 * @param id
		 * @param aId
		 * @param cId
		 * @param acId
		 * @param newCId
		 * @param newAcId
		 * @param ver
		 * @param cTitle
		 * @param aTitle
		 * @param selectPage
		 * @param totalPage
		 * @param date
		 * @param iActualSizeWidth
		 * @param iActualSizeHeight
		 * @param iArticleStartPos
		 * @param iArticleEndPos
		 */
		public DMCopyClippingInfo(int id, String aId, String cId, String acId,
				String newCId, String newAcId, String ver, String cTitle,
				String aTitle, int selectPage, int totalPage, String date,
				int iActualSizeWidth, int iActualSizeHeight,
				int iArticleStartPos, int iArticleEndPos) {
			this.mClippingId = id;
			this.mAccountId = aId;
			this.mContentId = cId;
			this.mArticleId = acId;
			this.mNewContentId = newCId;
			this.mNewArticleId = newAcId;
			this.mContentVersion = ver;
			this.mContentTitle = cTitle;
			this.mArticleTitle = aTitle;
			this.mSelectedPage = selectPage;
			this.mTotalPage = totalPage;
			this.mClippingDate = date;
			this.mActualSizeWidth = iActualSizeWidth;
			this.mActualSizeHeight = iActualSizeHeight;
			this.mArticleStartPos = iArticleStartPos;
			this.mArticleEndPos = iArticleEndPos;
		}
	} // end of class DMCopyClippingInfo

}
