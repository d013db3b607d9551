/*
 * Adapts a BwOcfContainer to the bookreader's fixed-layout EPUB container by forwarding each
 * content read to it, with non-linear spine items hidden. close() runs only the base close and
 * leaves the delegate open, so whoever owns the BwOcfContainer must close it.
 */
package com.ixvano.dmagazine.viewer;

import com.talbeza.bookreader.container.AbstractFixedLayoutEpubContainer;
import com.talbeza.bookreader.container.NonLinearSpineItemMode;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * OcfContainerをviewerに渡すためのFixedEpubContainerの実装
 */
class OcfFixedEpubContainerImpl extends AbstractFixedLayoutEpubContainer {

    /**
     * 土台のOcfContainerクラス本体
     */
    BwOcfContainer mDelegate;

    /**
     * コンストラクタ
     * @param bwOcfContainer 土台のOcfContainerクラス
     */
    OcfFixedEpubContainerImpl(BwOcfContainer bwOcfContainer) {
        mDelegate = bwOcfContainer;
        setNonLinearSpineItemMode(NonLinearSpineItemMode.HIDDEN);
    }

    @Override
    public InputStream openContent(String contentFilePath) throws IOException {
        Timber.d("start.");

        return mDelegate.openContent(contentFilePath);
    }

    @Override
    public void close() throws IOException {
        // BwOcfContainerなのでここでクローズ処理はしない
        super.close();
    }
}
