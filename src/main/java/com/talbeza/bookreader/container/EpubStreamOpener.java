/*
 * Wraps another StreamOpener and, for paths ending in ".opf" when a customizer with a delete
 * predicate is set, rewrites the package XML so spine itemrefs whose manifest href matches the
 * predicate are dropped. The manifest item elements are first read into an id-to-href map, then
 * each itemref is looked up in it and removed from the single spine element when the predicate
 * accepts the href. The rewritten bytes are kept in mByteStreamCache, and from then on every
 * ".opf" request is answered from that cache without parsing again. Other paths, and any request
 * while no customizer or predicate is available, get the wrapped stream unchanged.
 */
package com.talbeza.bookreader.container;

import com.talbeza.bookreader.Predicate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** A StreamOpener sub-class that customizes contents of the opened streams
 * at runtime by modifying the given contents. */
class EpubStreamOpener implements StreamOpener {

    private final StreamOpener mStreamOpener;

    EpubStreamOpener(StreamOpener streamOpener) {
        mStreamOpener = streamOpener;
    }

    /**
     * Read once into a local per call, so a change through the setter during a call does not
     * affect that call.
     */
    private OpfCustomizer mOpfCustomizer = null;

    void setOpfCustomizer(OpfCustomizer opfCustomizer) {
        mOpfCustomizer =  opfCustomizer;
    }

    /**
     * Shared by all ".opf" paths: filled by the first rewrite, or with an empty array when parsing
     * fails, and not reset afterwards.
     */
    private byte[] mByteStreamCache;

    @Override
    public InputStream openContent(String path) throws IOException {
        // The wrapped stream is opened before any check, so every branch that does not return it
        // has to close it.
        InputStream originalStream = mStreamOpener.openContent(path);
        OpfCustomizer opfCustomizer = mOpfCustomizer;
        //customize opf stream
        if (path.endsWith(".opf") && opfCustomizer != null) {
            Predicate<String> deletePredicate =
                    opfCustomizer.getDeleteSpineItemrefPredicate();
            if (deletePredicate == null) {
                return originalStream;
            }
            // On a cache hit the freshly opened stream is closed and the cached bytes are served,
            // whatever the ".opf" path was.
            if (mByteStreamCache != null) {
                try {
                    originalStream.close();
                } catch (IOException ignored) {}
                return new ByteArrayInputStream(mByteStreamCache);
            }
            //parse opf and delete all spine itemrefs whose href matches the predicate
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setIgnoringComments(true);
            builderFactory.setNamespaceAware(true);
            try {
                // Keeps external entities and external DTDs of the document from being loaded.
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                // The parser does not support these features; its defaults stay.
            }
            try {
                DocumentBuilder domBuilder = builderFactory.newDocumentBuilder();
                Document document = domBuilder.parse(originalStream);
                // Items lacking an id or href are skipped; a duplicate id keeps the href of the
                // later item.
                NodeList itemNodes = document.getElementsByTagName("item");
                Map<String, String> spineitemMap = new HashMap<>();
                for (int i = 0; i < itemNodes.getLength(); i++) {
                    Node node = itemNodes.item(i);
                    if (!node.hasAttributes()) {
                        continue;
                    }
                    Node idNode = node.getAttributes().getNamedItem("id");
                    if(idNode == null || idNode.getNodeValue() == null) {
                        continue;
                    }
                    Node hrefNode = node.getAttributes().getNamedItem("href");
                    if(hrefNode == null || hrefNode.getNodeValue() == null) {
                        continue;
                    }
                    spineitemMap.put(idNode.getNodeValue(), hrefNode.getNodeValue());
                }
                NodeList spineNodes = document.getElementsByTagName("spine");
                // With zero or several spine elements nothing is removed, but the document is
                // still serialized and cached.
                if(spineNodes.getLength() != 1) {
                    return createInputStreamFromDomDocument(document);
                }
                NodeList itemRefs = document.getElementsByTagName("itemref");
                // The NodeList is live, so removing an itemref shifts the entries after it;
                // walking from the end keeps the indexes still to be visited stable.
                for (int i = itemRefs.getLength() - 1; i >= 0; i--) {
                    Node node = itemRefs.item(i);
                    if (!node.hasAttributes()) {
                        continue;
                    }
                    Node idrefNode = node.getAttributes().getNamedItem("idref");
                    if(idrefNode == null) {
                        continue;
                    }
                    // An itemref whose idref has no manifest entry is kept.
                    String href = spineitemMap.get(idrefNode.getNodeValue());
                    if(href == null) {
                        continue;
                    }
                    if (deletePredicate.test(href)) {
                        spineNodes.item(0).removeChild(node);
                    }
                }
                return createInputStreamFromDomDocument(document);
            } catch (ParserConfigurationException | TransformerException | SAXException e) {
                /* return empty InputStream as fallback. Corrupt files are not repaired. */
                mByteStreamCache = new byte[0];
                // Caching the empty array means later ".opf" requests also get an empty stream; an
                // IOException from parsing is not caught here and reaches the caller after the
                // finally block closes the original stream.
                return new ByteArrayInputStream(mByteStreamCache);
            } finally {
                try {
                    originalStream.close();
                } catch (IOException ignored) {}
            }
        } else {
            return originalStream;
        }
    }

    private InputStream createInputStreamFromDomDocument(Document document) throws TransformerException {
        DOMSource source = new DOMSource(document);

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The serializer writes UTF-16 text whose XML declaration names UTF-16.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
        transformer.transform(source, new StreamResult(outputStream));
        /* Since the spec states that the format of the "opf" file is UTF-8,
          we reset the encoding information (UTF-16) described at the beginning of the file to UTF-8. */
        try {
            // Decodes the UTF-16 output, replaces the first "UTF-16" text, which the declaration
            // written above holds, with "UTF-8", and re-encodes as UTF-8 so the declaration
            // matches the bytes.
            mByteStreamCache = outputStream.toString(StandardCharsets.UTF_16.toString())
                    .replaceFirst(StandardCharsets.UTF_16.toString(), StandardCharsets.UTF_8.toString())
                    .getBytes(StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            // Never executed because UTF-16 and UTF-8 are supported on all Java platforms
            throw new IllegalStateException();
        }
        return new ByteArrayInputStream(mByteStreamCache);
    }
}
