/*
 * Builds XML inputs: newXmlReader wraps a byte stream in an InputStreamReader using the platform
 * default charset, and newPullParser returns an Android pull parser that reads from such a reader.
 */
package jp.welvimex.android.chogazo.core.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.welvimex.android.chogazo.core.xml.XmlReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {
	public static XmlReader newXmlReader(InputStream ins) throws IOException {
		return new XmlReader(new InputStreamReader(ins));
	}
	
	public static XmlPullParser newPullParser(XmlReader reader) throws XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
        p.setInput(reader);
        return p;
	}
}
