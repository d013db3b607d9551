/*
 * Gives every download listener callback an empty body, so a subclass overrides only the events it
 * needs.
 */
package jp.ixrivo.app.common.util.http;

import jp.ixrivo.app.common.util.MwException;

/**
 * ダウンロードイベントリスナーのアダプタクラスです。
 */
public class DownloadEventAdapter implements DownloadEventListener {

    @Override
    public void onDownloadStarted(String keyString) {
    }

    @Override
    public void onProgressChanged(String keyString, int progress) {
    }

    @Override
    public void onDownloadFinished(String keyString, MwException e) {
    }

}
