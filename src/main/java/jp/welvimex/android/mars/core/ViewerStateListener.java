package jp.welvimex.android.mars.core;

import java.util.List;

/**
 * ビューア状態の変更通知リスナー
 *
 */

public interface ViewerStateListener {

    /**
     * ページ遷移/本文ズーム/縦書き/横書き/アノテーションの変更など、それぞれリスナーを提供しているもの以外の「ビューアの状態」が変更された場合
     */
    void onChangeViewerStates();

    /**
     * プロファイルが変更された場合
     */
    void onProfileChanged();

    /**
     * 重大なエラーが発生した場合
     */
    void onCriticalFailure();

    /**
     * 本を読み込み/再読み込みが完了し、本を読む準備ができた場合
     */
    void onLoadBook();

    /**
     * {@link ReadingPositionIdentifier}を受信したらコールされる
     * リクエストコード送信時の`mIdentifierRequestCode`と全く同じコードをここから受け取ることができる
     */
    void onReceiveReadingPositionIds(int requestCode,
                                     List<ReadingPositionIdentifier> readingPositionIdentifiers);

    /**
     * 検索にフォーカスしているオブジェクトが変更された時の通知
     */
    void onChangeSearchMatchFocus();

    /**
     * 検索のマッチ数が変更された時の通知
     */
    void onChangeSearchMatchCount();

    /**
     * 検索完了時の通知
     */
    void onSearchFinished();

    /**
     * 検索が一度グローバルな最後まで到達して、検索を先頭に戻した場合の通知
     * 折り返し通知を受け取った検索ワードを検索した後でこのコールバックを受けとった場合、
     * 検索プログレスの値と実質現在のフォーカス箇所を比較してこのタイミングで提示するユーザーへの案内を切り替える。
     * 具体的にはプログレス値が1以上でフォーカスが本の先頭の場合は「検索を中断しました」
     */
    void onSearchReachedToEnd();
}
