package com.talbeza.util.epub;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * OCF Containerを構成する各表現へアクセスするための統一的なインターフェイスを規定します。
 */
public interface OCFContainer extends Closeable {

	/**
	 * このコンテナが保持する出版物識別子の一覧を返します。
	 * @return 出版物識別子文字列の配列。
	 */
	String[] getIDList();

	/**
	 * このコンテナが保持する出版物を取得します。
	 * @param id 取得する出版物のID。
	 * @return 出版物。
	 */
	EPUBPublication getEPUBPublication(String id);

	/**
	 * このコンテナが保持する出版物を取得します。
	 * @return コンテナ内の全ての出版物。
	 */
	EPUBPublication[] getEPUBPublications();

	/**
	 * このコンテナ内の最初の出版物を取得します。
	 * @return 出版物。
	 */
	EPUBPublication getEPUBPublication();

	/**
	 * このコンテナに保存された、指定された識別子に対応する表現のストリームを開きます。
	 * @param name 取得対象の表現が持つ識別子。
	 * @return 指定された識別子に対応する表現へのストリームです。
	 * @throws IOException コンテンツを読み込めない場合。
	 */
	InputStream openContent(String name) throws IOException;

	/**
	 * 指定された識別子に対応する表現のサイズを返します。
	 * @param name 問い合わせる表現の識別子。
	 * @return 指定された識別子に対応する表現のサイズ。
	 * @throws IOException コンテンツを読み込めない場合。
	 */
	long getContentSize(String name) throws IOException;
}
