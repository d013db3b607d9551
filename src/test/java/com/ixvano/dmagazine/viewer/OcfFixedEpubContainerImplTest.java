/*
 * Builds a two-page fixed-layout EPUB in a temporary file: a stored mimetype entry, a
 * container.xml that points to the package document, the package document itself, two XHTML pages
 * and one 60×80 JPEG for each page. An anonymous BwOcfContainer serves entries from the open
 * ZipFile by path. OcfFixedEpubContainerImpl wraps it, and BookPageView opens the result. The test
 * checks that the view counts two pages, one for each spine item.
 */
package com.ixvano.dmagazine.viewer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.talbeza.bookreader.BookPageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A fixed-layout EPUB opens through the viewer's container and BookPageView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class OcfFixedEpubContainerImplTest {

    @Rule
    public TemporaryFolder mTemporaryFolder = new TemporaryFolder();

    @Test
    public void fixedLayoutEpubWithTwoJpegPagesOpensWithTwoPages() throws Exception {
        File epub = mTemporaryFolder.newFile("book.epub");
        writeFixedLayoutEpub(epub);

        // The zip stays open while the view opens the book, because openContent reads entries from
        // it. It is closed once the assertion has run.
        try (ZipFile zip = new ZipFile(epub)) {
            // The package is served as BwOcfContainer serves a downloaded product: by path.
            BwOcfContainer source = new BwOcfContainer(null, null, null) {
                @Override
                public InputStream openContent(String path) throws IOException {
                    ZipEntry entry = zip.getEntry(path);
                    // A path missing from the archive surfaces as an IOException that carries the
                    // path, instead of a null stream.
                    if (entry == null) {
                        throw new IOException(path);
                    }
                    return zip.getInputStream(entry);
                }
            };
            OcfFixedEpubContainerImpl container = new OcfFixedEpubContainerImpl(source);

            // The view is built on the application context and is never attached to a window.
            BookPageView view = new BookPageView(RuntimeEnvironment.getApplication());
            view.openBook(container, null);

            // Two spine itemrefs, p1 and p2, should give two pages.
            assertEquals(2, view.getTotalPageCount());
        }
    }

    private static void writeFixedLayoutEpub(File file) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The mimetype entry comes first and is stored uncompressed.
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry mimetypeEntry = new ZipEntry("mimetype");
            // ZipOutputStream requires a STORED entry's size and CRC-32 to be set before
            // putNextEntry, or it throws a ZipException.
            mimetypeEntry.setMethod(ZipEntry.STORED);
            mimetypeEntry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            mimetypeEntry.setCrc(crc.getValue());
            zip.putNextEntry(mimetypeEntry);
            zip.write(mimetype);
            zip.closeEntry();

            // full-path tells a reader where the package document lies inside the archive.
            put(zip, "META-INF/container.xml",
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                    + "  <rootfiles>\n"
                    + "    <rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>\n"
                    + "  </rootfiles>\n"
                    + "</container>\n");
            // rendition:layout pre-paginated makes the book fixed-layout, spread none asks for
            // single pages, and the spine reads left to right.
            put(zip, "OEBPS/content.opf",
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">\n"
                    + "  <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
                    + "    <dc:identifier id=\"uid\">urn:uuid:00000000-0000-0000-0000-000000000001</dc:identifier>\n"
                    + "    <dc:title>Two Pages</dc:title>\n"
                    + "    <dc:language>ja</dc:language>\n"
                    + "    <meta property=\"rendition:layout\">pre-paginated</meta>\n"
                    + "    <meta property=\"rendition:spread\">none</meta>\n"
                    + "  </metadata>\n"
                    + "  <manifest>\n"
                    + "    <item id=\"p1\" href=\"p1.xhtml\" media-type=\"application/xhtml+xml\"/>\n"
                    + "    <item id=\"p2\" href=\"p2.xhtml\" media-type=\"application/xhtml+xml\"/>\n"
                    + "    <item id=\"i1\" href=\"images/p1.jpg\" media-type=\"image/jpeg\"/>\n"
                    + "    <item id=\"i2\" href=\"images/p2.jpg\" media-type=\"image/jpeg\"/>\n"
                    + "  </manifest>\n"
                    + "  <spine page-progression-direction=\"ltr\">\n"
                    + "    <itemref idref=\"p1\"/>\n"
                    + "    <itemref idref=\"p2\"/>\n"
                    + "  </spine>\n"
                    + "</package>\n");
            // The hrefs in the manifest resolve against OEBPS/, so the pages and images are stored
            // under that folder.
            put(zip, "OEBPS/p1.xhtml", page("images/p1.jpg"));
            put(zip, "OEBPS/p2.xhtml", page("images/p2.jpg"));
            // Each page's image has its own colour, so the two pages differ.
            put(zip, "OEBPS/images/p1.jpg", jpeg(Color.RED));
            put(zip, "OEBPS/images/p2.jpg", jpeg(Color.BLUE));
        }
    }

    private static String page(String image) {
        // The viewport meta gives the page the same 60×80 size as its image.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"
                + "<head><title>page</title><meta name=\"viewport\" content=\"width=60, height=80\"/></head>\n"
                + "<body><img src=\"" + image + "\" alt=\"\"/></body>\n"
                + "</html>\n";
    }

    private static byte[] jpeg(int color) {
        // An ARGB bitmap filled with one colour, compressed as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        // Text entries are written as UTF-8, matching the encoding their XML declarations state.
        put(zip, name, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        // These entries use the stream's default method, DEFLATED, so it computes the size and CRC
        // itself.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
