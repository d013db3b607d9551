/*
 * Tests that an EPUB publication is built correctly from package and navigation documents held in
 * memory. The checks cover its metadata, its spine and its table of contents, and they confirm
 * that ruby annotations stay out of table-of-contents captions. Two tests add a DOCTYPE that names
 * package.dtd to the package document. One checks that the publication still parses, and the other
 * checks that the stream opener's OPF customizer can still delete a spine itemref. Most tests read
 * their files through the publication helper, which serves the OPF and a given navigation document
 * from a map keyed by full path.
 */
package com.talbeza.bookreader.container;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An OPF package document and its navigation document parse into the publication's items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class EpubPublicationImplTest {

    /**
     * The manifest's hrefs are relative to the package document's folder, which is why the tests
     * expect every resolved href to start with "OEBPS/". The spine is right-to-left, with c2
     * marked non-linear.
     */
    private static final String OPF =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">\n"
            + "  <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
            + "    <dc:identifier id=\"uid\">urn:uuid:00000000-0000-0000-0000-000000000002</dc:identifier>\n"
            + "    <dc:title>Sample Book</dc:title>\n"
            + "    <dc:creator>Author One</dc:creator>\n"
            + "    <dc:language>ja</dc:language>\n"
            + "  </metadata>\n"
            + "  <manifest>\n"
            + "    <item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>\n"
            + "    <item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>\n"
            + "    <item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>\n"
            + "  </manifest>\n"
            + "  <spine page-progression-direction=\"rtl\">\n"
            + "    <itemref idref=\"c1\"/>\n"
            + "    <itemref idref=\"c2\" linear=\"no\"/>\n"
            + "  </spine>\n"
            + "</package>\n";

    /**
     * The second link carries the fragment #s2, which the tests expect to be kept in the resolved
     * URI.
     */
    private static final String NAV =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">\n"
            + "<head><title>nav</title></head>\n"
            + "<body>\n"
            + "  <nav epub:type=\"toc\">\n"
            + "    <h1>Contents</h1>\n"
            + "    <ol>\n"
            + "      <li><a href=\"text/c1.xhtml\">Chapter 1</a></li>\n"
            + "      <li><a href=\"text/c2.xhtml#s2\">Chapter 2</a></li>\n"
            + "    </ol>\n"
            + "  </nav>\n"
            + "</body>\n"
            + "</html>\n";

    @Test
    public void packageDocumentWithSpineAndNavigationParsesIntoItems() throws Exception {
        EpubPublicationImpl publication = publication(NAV);

        assertArrayEquals(new String[] {"Sample Book"}, publication.getTitles());
        assertArrayEquals(new String[] {"Author One"}, publication.getCreators());
        // The spine's page-progression-direction="rtl" is expected to map to RIGHT_TO_LEFT.
        assertEquals(PageProgressionDirection.RIGHT_TO_LEFT, publication.getPageProgressionDirection());

        SpineItemRef[] spine = publication.getSpineList();
        assertEquals(2, spine.length);
        // The href "text/c1.xhtml" resolves against the folder of "OEBPS/content.opf" to give
        // "OEBPS/text/c1.xhtml".
        assertEquals("OEBPS/text/c1.xhtml", spine[0].getHref());
        assertEquals("c1", spine[0].getIdRef());
        // c1's itemref has no linear attribute and is expected to count as linear, while c2's
        // linear="no" makes it non-linear.
        assertEquals(true, spine[0].isLinear());
        assertEquals("OEBPS/text/c2.xhtml", spine[1].getHref());
        assertEquals(false, spine[1].isLinear());
        // The media type comes from c2's manifest item, because an itemref carries only an idref.
        assertEquals("application/xhtml+xml", spine[1].getMediaType());

        EpubNavigationItem[] toc = publication.getNavigationItems();
        assertEquals(2, toc.length);
        assertEquals("Chapter 1", toc[0].getCaption());
        assertEquals("OEBPS/text/c1.xhtml", toc[0].getUri().toString());
        assertEquals("Chapter 2", toc[1].getCaption());
        // Navigation hrefs are resolved against the same folder as the spine's, and the fragment
        // is appended unchanged.
        assertEquals("OEBPS/text/c2.xhtml#s2", toc[1].getUri().toString());
    }

    @Test
    public void rubyInBodyTextBeforeTheNavStaysOutOfTheNavCaptions() throws Exception {
        // The ruby before the nav element and the ruby inside the link differ only in their
        // readings. The expected caption "Chapter 1" keeps the base text and " 1" but drops the rt
        // text "chapta" and the rp parentheses.
        EpubPublicationImpl publication = publication("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">\n"
                + "<head><title>nav</title></head>\n"
                + "<body>\n"
                + "  <p><ruby>Book<rp>(</rp><rt>bukku</rt><rp>)</rp></ruby></p>\n"
                + "  <nav epub:type=\"toc\">\n"
                + "    <ol>\n"
                + "      <li><a href=\"text/c1.xhtml\"><ruby>Chapter<rp>(</rp><rt>chapta</rt><rp>)</rp></ruby> 1</a></li>\n"
                + "    </ol>\n"
                + "  </nav>\n"
                + "</body>\n"
                + "</html>\n");

        EpubNavigationItem[] toc = publication.getNavigationItems();
        assertEquals(1, toc.length);
        assertEquals("Chapter 1", toc[0].getCaption());
    }

    /** The publication of OPF with the given navigation document, read from memory. */
    private static EpubPublicationImpl publication(String nav) throws IOException {
        // Keys are full paths within the book. Any other path gets a FileNotFoundException, just
        // as a missing entry would.
        final Map<String, String> files = new HashMap<>();
        files.put("OEBPS/content.opf", OPF);
        files.put("OEBPS/nav.xhtml", nav);
        StreamOpener opener = new StreamOpener() {
            @Override
            public InputStream openContent(String path) throws FileNotFoundException {
                String text = files.get(path);
                if (text == null) {
                    throw new FileNotFoundException(path);
                }
                return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            }
        };
        // The nav item's href "nav.xhtml", resolved against the OPF's folder, gives
        // "OEBPS/nav.xhtml", which is the key under which the navigation document is stored.
        return new EpubPublicationImpl(opener, "OEBPS/content.opf");
    }

    @Test
    public void customizerDeletesASpineItemOfAPackageDocumentWhoseDtdIsNotInTheBook() throws Exception {
        // No encoding declaration: with one, the JVM's transformer writes that encoding, not the UTF-16 asked for.
        final String opf = OPF.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n",
                "<?xml version=\"1.0\"?>\n<!DOCTYPE package SYSTEM \"package.dtd\">\n");
        // The lambda returns the OPF bytes for any requested path, so the customizer reads the
        // document that carries the DOCTYPE.
        EpubStreamOpener opener = new EpubStreamOpener(
                path -> new ByteArrayInputStream(opf.getBytes(StandardCharsets.UTF_8)));
        OpfCustomizer customizer = new OpfCustomizer();
        // The predicate is tested against the href as it is written in the manifest,
        // "text/c2.xhtml", with no "OEBPS/" prefix.
        customizer.setDeleteSpineItemrefPredicate(href -> href.equals("text/c2.xhtml"));
        opener.setOpfCustomizer(customizer);

        String customized = new String(opener.openContent("OEBPS/content.opf").readAllBytes(), StandardCharsets.UTF_8);
        // The customized output must keep c1's itemref and lose c2's.
        assertTrue(customized.contains("idref=\"c1\""));
        assertFalse(customized.contains("idref=\"c2\""));
    }

    @Test
    public void packageDocumentWhoseDtdIsNotInTheBookParses() throws Exception {
        // The DOCTYPE is inserted just before the package element, so the UTF-8 declaration stays
        // in place, unlike in the customizer test above.
        final String opf = OPF.replace("<package ", "<!DOCTYPE package SYSTEM \"package.dtd\">\n<package ");
        EpubPublicationImpl publication = new EpubPublicationImpl(
                path -> new ByteArrayInputStream(opf.getBytes(StandardCharsets.UTF_8)), "OEBPS/content.opf");

        // A title that is read means the package document parsed despite its DOCTYPE.
        assertArrayEquals(new String[] {"Sample Book"}, publication.getTitles());
    }
}
