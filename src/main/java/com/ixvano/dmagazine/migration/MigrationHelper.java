/*
 * Prepares content files for migration to a new layout. It rewrites container.xml through DOM and
 * XPath, and filters an OPF spine line by line down to chosen itemrefs while recording each kept
 * page's original position and properties. It also combines two page images in spread order, backs
 * up and rewrites files, and offers small string and collection checks. createOpf and createOpf2
 * each replace the shared propertiesMap, so getPropertiesMap reflects only the most recent of
 * those calls and is null before either runs.
 */
package com.ixvano.dmagazine.migration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import jp.ixrivo.app.common.clipping.ClippingUtility;

import org.apache.commons.compress.utils.IOUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class MigrationHelper {

    /**
     * 新バージョン用container.xmlを生成する。
     */
    String createContainerXml(String dir, String fileName, String path) throws IOException {
        Timber.d("createContainerXml called. %s, %s, %s", dir, fileName, path);
        StringWriter sw = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Turns off external general and parameter entities where the parser supports
                // these features; otherwise the exception is swallowed and parsing continues with
                // the parser defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // パーサが未対応の場合はそのまま続行する
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new File(dir, fileName));
            XPath xPath = XPathFactory.newInstance().newXPath();

            // xml:idを持たないrootfileにfull-pathとxml:idを設定する。
            final String rootfilePath = "//rootfile[not(@xml:id)]";
            // Matches rootfile elements at any depth that lack xml:id, so rootfiles already
            // carrying an id are left unchanged and a second run does not overwrite them.
            NodeList rootfiles = (NodeList) xPath.evaluate(rootfilePath, doc, XPathConstants.NODESET);
            for (int i = 0; i < rootfiles.getLength(); i++) {
                NamedNodeMap attrs = rootfiles.item(i).getAttributes();
                // A missing full-path is created, so every matched rootfile ends up pointing at
                // path.
                Node fullPath = attrs.getNamedItem("full-path");
                if (fullPath == null) {
                    fullPath = doc.createAttribute("full-path");
                    attrs.setNamedItem(fullPath);
                }
                fullPath.setNodeValue(path);

                // Every matched rootfile gets the same value "p1", so two matches would share one
                // id.
                Attr xmlId = doc.createAttribute("xml:id");
                xmlId.setValue("p1");
                attrs.setNamedItem(xmlId);
            }

            TransformerFactory transFactory = TransformerFactory.newInstance();
            // A Transformer with no stylesheet copies the DOM unchanged into the writer, including
            // an XML declaration by default.
            Transformer transformer = transFactory.newTransformer();
            sw = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(sw));
            return sw.toString();

        } catch (Exception e) {
            // Any parse, XPath or transform failure reaches the caller as an IOException wrapping
            // the cause.
            throw new IOException(e);
        } finally {
            IOUtils.closeQuietly(sw);
        }
    }

    /**
     * タグにある「name="value"」という構造から属性値を取得する
     */
    String getValueByProperty(String line, String name) {
        // The non-greedy group stops at the first closing quote and only the first match is used;
        // for example, name "idref" on <itemref idref="x001" properties="page-spread-left"/> gives
        // "x001", and null is returned when there is no match.
        Pattern p = Pattern.compile(name + "=\"(.*?)\"");
        Matcher m = p.matcher(line);
        if (m.find()) {
            return m.group(1);
        } else {
            return null;
        }
    }

    /**
     * OPF中のページ番号、id、propertiesを保持するマップを返す
     */
    Map<String, OpfPageInfo> getPropertiesMap() {
        return propertiesMap;
    }

    private Map<String, OpfPageInfo> propertiesMap;

    /**
     * 新バージョン用OPFファイルを生成する。指定したIDのみ抽出。（idrefの先頭1文字を除いて照合）
     * 旧ページ番号も取得する
     */
    String createOpf(String dir, String fileName, String... entireIds) throws IOException {
        Timber.d("createOpf called. %s, %s, %s", dir, fileName, Arrays.toString(entireIds));
        List<String> hackIds = Arrays.asList(entireIds);
        propertiesMap = new HashMap<>();

        // OPFファイル読み込み
        File file = new File(dir, fileName);
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(file));
        try {
            String line;
            int pageNo = 0;
            while ((line = br.readLine()) != null) {
                // String.matches must cover the whole line, so an itemref with leading spaces or
                // sharing a line with other tags is copied unchanged as an ordinary line.
                if (line.matches("<itemref (.+?)/>")) {
                    // Counts every itemref, kept or dropped, so pageNo is the 1-based position in
                    // the original spine.
                    pageNo++;
                    String id = getValueByProperty(line, "idref");
                    if (id != null && id.length() > 0) {
                        // Drops the first character before comparing, so idref "x001" matches the
                        // requested id "001"; an empty idref stays empty.
                        id = id.substring(1);
                    }
                    if (id != null && hackIds.contains(id)) {
                        // Unrequested itemref lines are dropped, and every kept line is rewritten
                        // with "\n" endings whatever the source used.
                        sb.append(line).append("\n");

                        OpfPageInfo opfPageInfo = new OpfPageInfo();
                        opfPageInfo.pageNo = pageNo;

                        opfPageInfo.id = id;
                        opfPageInfo.properties = getValueByProperty(line, "properties");
                        // Keyed by the shortened id; a repeated id keeps the later page's info.
                        propertiesMap.put(id, opfPageInfo);
                    }
                } else {
                    sb.append(line).append("\n");
                }
            }
        } finally {
            br.close();
        }
        // Only returns the text; writing it out is left to the caller, for example through
        // renameAndCreateFile.
        return sb.toString();
    }

    /**
     * 新バージョン用OPFファイルを生成する。指定したIDのみ抽出。（idrefの先頭2文字を除き、指定IDから「i-」を除いて照合）
     * 旧ページ番号も取得する
     */
    String createOpf2(String dir, String fileName, String... entireIds) throws IOException {
        Timber.d("createOpf called. %s, %s, %s", dir, fileName, Arrays.toString(entireIds));
        List<String> hackIds = Arrays.asList(entireIds);

        List<String> newHackIds = new ArrayList<>();
        for (String id : hackIds) {
            // replace removes every "i-" in the id, not just a leading one, so "i-001" becomes
            // "001".
            newHackIds.add(id.replace("i-", ""));
        }

        propertiesMap = new HashMap<>();

        // OPFファイル読み込み
        File file = new File(dir, fileName);
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(file));
        try {
            String line;
            int pageNo = 0;
            while ((line = br.readLine()) != null) {
                if (line.matches("<itemref (.+?)/>")) {
                    pageNo++;
                    String id = getValueByProperty(line, "idref");
                    if (id != null && id.length() > 0) {
                        // Drops two leading characters, so idref "ab001" matches the requested
                        // "i-001" after both are trimmed.
                        id = id.substring(2);
                    }
                    if (id != null && newHackIds.contains(id)) {
                        sb.append(line).append("\n");

                        OpfPageInfo opfPageInfo = new OpfPageInfo();
                        opfPageInfo.pageNo = pageNo;

                        // The stored id is the trimmed idref, the same form used as the map key.
                        opfPageInfo.id = id;
                        opfPageInfo.properties = getValueByProperty(line, "properties");
                        propertiesMap.put(id, opfPageInfo);
                    }
                } else {
                    sb.append(line).append("\n");
                }
            }
        } finally {
            br.close();
        }
        return sb.toString();
    }

    /**
     * Holds what createOpf or createOpf2 learned about one kept itemref.
     */
    static class OpfPageInfo {
        /**
         * 1-based position of the itemref among all itemrefs in the source OPF.
         */
        int pageNo;
        String id;
        /**
         * Raw properties attribute or null; getSpread turns it into left, right, center or "".
         */
        String properties;

        @Override
        public String toString() {
            return "[" + pageNo + "," + id + "," + properties + "]";
        }
    }

    /**
     * 2枚の画像を1枚に結合する。spreadが"right"の場合は2枚目の画像を先にする。
     */
    void combineImages(File dir1, File dir2, File outputDir, String spread) throws IOException {
        Timber.d("combineImages called. %s, %s, %s", dir1, dir2, spread);
        // For a right spread, dir2 is passed as the first image, reversing the argument order.
        if ("right".equals(spread)) {
            ClippingUtility.combineImages(dir2, dir1, outputDir);
        } else {
            ClippingUtility.combineImages(dir1, dir2, outputDir);
        }
    }

    /**
     * 既存ファイルを「_old」付きの名前に退避し、新しい内容でファイルを作る。
     */
    void renameAndCreateFile(String dir, String fileName, String data) throws IOException {
        File file = new File(dir, fileName);
        File oldFile = new File(dir, fileName + "_old");
        // If the rename fails, nothing is written and the original file is left as it was.
        if (!file.renameTo(oldFile)) {
            throw new IOException("rename failed. " + oldFile);
        }
        // FileWriter encodes data with the platform default charset.
        BufferedWriter bw = new BufferedWriter(new FileWriter(file));
        try {
            bw.write(data);
        } finally {
            bw.close();
        }
    }

    void createFile(File file, byte[] data) throws IOException {
        Timber.d("createFile called. %s", file);
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // Writes the whole array; an existing file is truncated first.
            fos.write(data, 0, data.length);
        } finally {
            fos.close();
        }
    }

    /**
     * リストから「_dat」で終わるものを除き、指定文字列を含むものを抽出する。
     */
    List<String> list(List<String> data, String keyword) {
        List<String> result = new ArrayList<>();
        for (String aData : data) {
            // Names ending in "_dat" are excluded even when they contain the keyword; an empty
            // keyword keeps every other entry, since indexOf("") is 0.
            if (!aData.endsWith("_dat")) {
                if (aData.indexOf(keyword) >= 0) {
                    result.add(aData);
                }
            }
        }
        return result;
    }

    /**
     * マップがnullまたは空かどうかを判定する。
     */
    boolean isEmptyMap(Map<?, ?> map) {
        return (map == null) || map.isEmpty();
    }

    /**
     * コレクションがnullまたは空かどうかを判定する。
     */
    boolean isEmpty(Collection<?> collection) {
        return (collection == null) || collection.isEmpty();
    }

    /**
     * 必須項目がnullの場合に例外を発生させる。
     */
    void checkNull(Map<String, Object> map, String... keys) {
        for (String key : keys) {
            // A missing key and a key mapped to null both fail, and only the first failing key, in
            // argument order, is reported.
            if (map.get(key) == null) {
                throw new IllegalArgumentException("Value is null. " + key);
            }
        }
    }

    /**
     * 末尾が指定した文字列の場合、それを取り除く。
     */
    String cutString(String src, String target) {
        // Removes one trailing occurrence only: cutString("a.xml.xml", ".xml") returns "a.xml".
        if (src.endsWith(target)) {
            return src.substring(0, src.length() - target.length());
        }
        return src;
    }

    /**
     * 指定した文字列の後の文字列を取得する。
     */
    String getAfterString(String src, String target) {
        // Uses the first occurrence: getAfterString("a/b/c", "/") returns "b/c", and null is
        // returned when target is absent.
        int index = src.indexOf(target);
        if (index >= 0) {
            return src.substring(index + target.length());
        }
        return null;
    }

    /**
     * propertiesから見開き位置（left/right/center）を取得する。
     */
    String getSpread(String src) {
        String result;
        if (src == null) {
            result = "";
        } else if (src.contains("page-spread-left")) {
            result = "left";
        } else if (src.contains("page-spread-right")) {
            result = "right";
        } else if (src.contains("page-spread-center")) {
            result = "center";
        } else {
            result = "";
        }
        return result;
    }
}
