/*
 * Reads META-INF/container.xml once, on first need, into a list of rootfile entries. Each entry
 * builds and caches its EpubPublication through one shared EpubStreamOpener bound to this
 * container. Every publication lookup first calls createRootFileList. A preview id, when set,
 * picks the rootfile that getPublication and getRootFileIndex use. asFileProvider serves content
 * and, when a container.xml comment marks an older converter, rewrites XHTML whose only stylesheet
 * link is an alternate one. That flag is set only after container.xml has been parsed, so a
 * provider used before any publication lookup returns content unchanged.
 */
package com.talbeza.bookreader.container;

import com.talbeza.bookreader.FileScrambleListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.welvimex.android.mars.core.FileProvider;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

/**
 * 同期して呼び出しを扱うもの
 */
public abstract class AbstractReflowableEpubContainer implements OcfAbstractContainer, StreamOpener {

    public static final String CONTAINER_XMLNS = "urn:oasis:names:tc:opendocument:xmlns:container";
    /**
     * Both patterns need rel to be the first attribute after "<link". The plain pattern needs
     * "stylesheet" straight after the opening quote, so rel="alternate stylesheet" matches only
     * the second pattern.
     */
    private static final String
            STYLESHEET_REGEX = "<link\\s+rel\\s*=\\s*\\\"\\s*stylesheet\\s*\\\"",
            ALTERNATE_REGEX = "<link\\s+rel\\s*=\\s*\\\"\\s*(alternate)\\s+stylesheet\\s*\\\"";
    private static final Pattern
            STYLESHEET_PATTERN = Pattern.compile(STYLESHEET_REGEX, Pattern.DOTALL),
            ALTERNATE_PATTERN = Pattern.compile(ALTERNATE_REGEX, Pattern.DOTALL);
    /**
     * The opener is given this container, so every read it makes goes through this object's
     * StreamOpener methods.
     */
    private final EpubStreamOpener mEpubStreamOpener = new EpubStreamOpener(this);
    /**
     * Null means container.xml has not been parsed yet; once the list exists it is never rebuilt,
     * even if parsing stopped early.
     */
    private List<RootFile> mRootFiles = null;
    private String mPreviewId;
    /**
     * Set from the comments found while parsing container.xml; the last comment seen decides the
     * value.
     */
    private boolean mIsConvertedByOldVersion = false;

    private NonLinearSpineItemMode mNonLinearSpineItemMode = NonLinearSpineItemMode.SHOWN_AS_NORMAL_PAGES;
    private PageProgressionDirection mPageProgressionDirection =
            PageProgressionDirection.LEFT_TO_RIGHT;
    private OpfCustomizer mOpfCustomizer;

    @Override
    public EpubPublication getPublication(final String id) {
        // Rejected here because the id is compared with equals against each rootfile id below.
        if (id == null) {
            throw new IllegalArgumentException();
        }

        createRootFileList();

        // The first rootfile with an equal id wins. A load IOException gives null, the same result
        // as no match.
        for (final RootFile rootFile : mRootFiles) {
            if (id.equals(rootFile.id)) {
                try {
                    return rootFile.getEpubPublication();
                } catch (final IOException e) {
                    return null;
                }
            }
        }

        return null;
    }

    @Override
    public EpubPublication[] getPublications() {
        createRootFileList();

        // Rootfiles whose publication fails to load are left out, so the array can be shorter than
        // the rootfile list.
        final List<EpubPublication> publications = new ArrayList<EpubPublication>(mRootFiles.size());
        for (final RootFile rootFile : mRootFiles) {
            try {
                publications.add(rootFile.getEpubPublication());
            } catch (final IOException ignored) {
                // publications that cannot be loaded are skipped
            }
        }

        return publications.toArray(new EpubPublication[0]);
    }

    @Override
    public String[] getIdList() {
        createRootFileList();

        final List<String> ids = new ArrayList<String>();
        for (final RootFile rootFile : mRootFiles) {
            // Rootfiles without an xml:id are skipped, so this array can be shorter than
            // getPublications().
            if (rootFile.id != null) {
                ids.add(rootFile.id);
            }
        }

        return ids.toArray(new String[0]);
    }

    /**
     * Returns the index of the rootfile matching the preview id,
     * 0 when no preview id is set, or -1 when none matches.
     */
    public int getRootFileIndex() {
        // With no preview id the first rootfile is the default, so 0 is returned even when the
        // list is empty.
        if (mPreviewId == null) {
            return 0;
        }

        createRootFileList();

        for (int i = 0; i < mRootFiles.size(); i++) {
            final RootFile rootFile = mRootFiles.get(i);
            if (rootFile.id != null && rootFile.id.equals(mPreviewId)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public EpubPublication getPublication() {
        // A set preview id takes precedence; if no rootfile matches it, the result is null, with
        // no fallback to the first entry.
        if (mPreviewId != null) {
            return getPublication(mPreviewId);
        }

        createRootFileList();

        if (mRootFiles.isEmpty()) {
            return null;
        }

        try {
            return mRootFiles.get(0).getEpubPublication();
        } catch (final IOException e) {
            return null;
        }
    }

    @Override
    public void setPreviewId(final String previewId) {
        mPreviewId = previewId;
    }

    @Override
    public String getPreviewId() {
        return mPreviewId;
    }

    public OpfCustomizer getOpfCustomizer() {
        return mOpfCustomizer;
    }

    public void setOpfCustomizer(final OpfCustomizer opfCustomizer) {
        mOpfCustomizer = opfCustomizer;
        // The opener keeps its own reference, so the customizer must be passed on here to reach
        // the OPF reads.
        mEpubStreamOpener.setOpfCustomizer(opfCustomizer);
    }

    /**
     * Creates a FileProvider backed by this container.
     *
     * @return A FileProvider instance
     */
    public FileProvider asFileProvider(final FileScrambleListener fileScrambleListener) {
        // The anonymous provider reads the container's fields when called, so a flag set after
        // this call still applies.
        return new FileProvider() {
            @Override
            public InputStream getInputStream(final String resourcePath) throws IOException {
                try {
                    InputStream is =
                            mEpubStreamOpener.openContent(resourcePath);

                    // Example: in old-converter content, "a/ch1.xhtml" whose only link is <link
                    // rel="alternate stylesheet" gets that prefix replaced by <link
                    // rel="stylesheet". Non-xhtml paths and files with a plain stylesheet link
                    // pass through unchanged.
                    if (mIsConvertedByOldVersion && resourcePath.endsWith("xhtml")) {
                        String in = convertInputStreamToString(is);
                        String replacedTo = hasOnlyAlternateStylesheet(in)
                                ? in.replaceFirst(ALTERNATE_REGEX, "<link rel=\"stylesheet\"") : in;
                        // Encoding with the same charset used for decoding gives back each
                        // original byte of every line.
                        return new ByteArrayInputStream(replacedTo.getBytes(StandardCharsets.ISO_8859_1));
                    }
                    return is;
                } catch (final FileNotFoundException e) {
                    // A missing resource is reported as null, while other IOExceptions propagate
                    // to the caller.
                    return null;
                }
            }

            @Override
            public long getContentSize(final String resourcePath) {
                return AbstractReflowableEpubContainer.this.getContentSize(resourcePath);
            }  // #getContentSize

            @Override
            public boolean isScrambled(final String resourcePath) {
                // Example: "img/Cover.JPG" is lowercased and matches, while "a.png" does not.
                if (fileScrambleListener == null) {
                    // Without a listener, only jpeg files are treated as scrambled.
                    return resourcePath.toLowerCase().matches("^.*\\.jpe?g$");
                }
                return fileScrambleListener.onFileRead(resourcePath);
            }  // #isScrambled
        };  // new FileProvider()
    }

    /**
     * Instantiates an EpubPublicationImpl which implements EpubPublication.
     *
     * @return EpubPublication instance
     */
    private EpubPublication createEpubPublication(final String rootFilePath)
            throws IOException {
        return new EpubPublicationImpl(mEpubStreamOpener, rootFilePath);
    }

    @Override
    public void setNonLinearSpineItemMode(final NonLinearSpineItemMode nonLinearSpineItemMode) {
        mNonLinearSpineItemMode = nonLinearSpineItemMode;
    }

    @Override
    public NonLinearSpineItemMode getNonLinearSpineItemMode() {
        return mNonLinearSpineItemMode;
    }

    public PageProgressionDirection getDefaultPageProgressionDirection() {
        return mPageProgressionDirection;
    }

    public void setDefaultPageProgressionDirection(
            final PageProgressionDirection pageProgressionDirection) {
        mPageProgressionDirection = pageProgressionDirection;
    }

    /**
     * Parses META-INF/container.xml and instantiates RootFile instances.
     */
    private void createRootFileList() {
        if (mRootFiles != null) {
            return;
        }

        // The list is created before parsing because the handler adds to it while parsing. If
        // parsing fails, it keeps the entries read so far.
        mRootFiles = new ArrayList<RootFile>();
        try (InputStream is = openContent("META-INF/container.xml")) {
            final DefaultHandler2 handler = new DefaultHandler2() {
                @Override
                public void startElement(final String uri, final String localName,
                                         final String qName, final Attributes attrs) throws SAXException {
                    super.startElement(uri, localName, qName, attrs);

                    // Only rootfile elements in the container namespace with a full-path and the
                    // OPF media type become entries. Document order is kept, which fixes the
                    // default first publication.
                    if (!uri.equals(CONTAINER_XMLNS) || !"rootfile".equals(localName)) {
                        return;
                    }

                    final String fullPath = attrs.getValue("full-path");
                    final String mediaType = attrs.getValue("media-type");
                    if (fullPath == null || !"application/oebps-package+xml".equals(mediaType)) {
                        return;
                    }
                    // Looks up xml:id by its namespace URI; a rootfile without one gets a null id.
                    final String id = attrs.getValue("http://www.w3.org/XML/1998/namespace", "id");
                    mRootFiles.add(new RootFile(id, fullPath));
                }

                @Override
                public void comment(final char[] ch, final int start, final int length) throws SAXException {
                    super.comment(ch, start, length);
                    mIsConvertedByOldVersion = isConvertedByOldVersion(new String(ch, start, length));
                }
            };

            final SAXParserFactory factory = SAXParserFactory.newInstance();
            // Needed so that startElement receives the namespace uri and localName it checks.
            factory.setNamespaceAware(true);

            final SAXParser saxParser = factory.newSAXParser();
            final XMLReader xmlReader = saxParser.getXMLReader();
            try {
                // External entities are turned off where the parser supports it; a parser that
                // rejects these features is used as it is.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (final SAXException ignored) {
                // parser does not support these features
            }
            // The comment callback only fires if the handler is also registered as the lexical
            // handler; parse() alone does not register it.
            xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
            saxParser.parse(is, handler);
        } catch (final ParserConfigurationException e) {
            // A parser that cannot be configured is treated as unrecoverable.
            throw new Error(e);
        } catch (final SAXException | IOException e) {
            // FIXME: logging
        }
    }

    private static boolean isConvertedByOldVersion(final String comment) {
        // The prefix " Converter: release_" is 20 characters long, so the eight digits sit at
        // offsets 20 to 27. Example: " Converter: release_15000000 x" parses 15000000, which is no
        // greater than the threshold, giving true. Without DOTALL, a line break after the digits
        // makes the match fail.
        if (!comment.matches("^ Converter: release_[1-9][0-9]{7} .*")) {
            return false;
        }

        int releaseVer = Integer.parseInt(comment.substring(20, 28));
        return releaseVer <= 20121122;
    }

    private static boolean hasOnlyAlternateStylesheet(final String stringInput) {
        // True only when no ordinary stylesheet link exists and at least one alternate link does.
        return !STYLESHEET_PATTERN.matcher(stringInput).find()
                && ALTERNATE_PATTERN.matcher(stringInput).find();
    }

    private static String convertInputStreamToString(final InputStream in) throws IOException {
        // Decoded as ISO-8859-1 so every byte maps to one char and the caller can restore the
        // original bytes. Each line is rejoined with "\n", so CRLF becomes LF and a final newline
        // is always added.
        BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        try {
            br.close();
        } catch (final IOException ignored) {

        }
        return sb.toString();
    }

    /**
     * Also answers getContentSize calls made through the provider from asFileProvider.
     */
    public abstract long getContentSize(String resourcePath);

    /**
     * Represents rootfile instance.
     */
    private final class RootFile {

        public final String id;
        public final String rootFilePath;
        /**
         * Created on first request. If creation throws, it stays null and the next call tries
         * again.
         */
        private EpubPublication mPublication;

        RootFile(final String id, final String rootFilePath) {
            this.id = id;
            this.rootFilePath = rootFilePath;
        }

        public EpubPublication getEpubPublication() throws IOException {
            if (mPublication == null) {
                mPublication = AbstractReflowableEpubContainer.this.createEpubPublication(rootFilePath);
            }

            return mPublication;
        }
    }   // #RootFile
}  // AbstractReflowableEpubContainer
