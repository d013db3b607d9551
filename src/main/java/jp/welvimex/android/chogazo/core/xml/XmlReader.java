/*
 * A FilterReader subclass that overrides nothing, so each read call passes straight through to the
 * wrapped reader.
 */
package jp.welvimex.android.chogazo.core.xml;

import java.io.FilterReader;
import java.io.Reader;

/**
 * XMLファイルを読み込むReader. XmlPullParserに渡し、読み終えたら閉じる.
 */
public class XmlReader extends FilterReader {

    public XmlReader(Reader in) {
        super(in);
    }
}
