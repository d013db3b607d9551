/*
 * Builds a constant-database file in the cdbmake layout and checks that Cdb reads it back. The
 * layout has three parts: a 2048-byte header of 256 (table position, slot count) pairs, then the
 * records as (key length, data length, key, data), then the 256 hash tables of (hash, record
 * position) slots. The first test reads every element and compares keys, values and order with
 * what was written, including an empty value. The second test checks that a path with no file
 * behind it throws FileNotFoundException.
 */
package jp.ixrivo.app.core.content.cdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cdb reads files in D. J. Bernstein's constant-database format, written here with their hash tables.
 */
public class CdbTest {

    /**
     * Each test gets a fresh folder. writeCdb creates content-info.cdb in it, so it can be called
     * only once per test, because newFile fails if the file already exists.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void elementsGivesEveryRecordOfTheFileAndNoOther() throws IOException {
        // Insertion order is the order writeCdb lays the records down, so comparing key lists
        // checks file order; "p1" checks zero-length data.
        Map<String, String> records = new LinkedHashMap<>();
        records.put("info", "{\"content_id\":\"c1\"}");
        records.put("12", "page twelve");
        records.put("p1", "");
        File file = writeCdb(records);

        Map<String, String> read = new LinkedHashMap<>();
        Enumeration<CdbElement> elements = Cdb.elements(file.getPath());
        while (elements.hasMoreElements()) {
            CdbElement e = elements.nextElement();
            read.put(new String(e.getKey(), StandardCharsets.UTF_8), new String(e.getData(), StandardCharsets.UTF_8));
        }

        // found keys come back with their data, in file order
        assertEquals(new ArrayList<>(records.keySet()), new ArrayList<>(read.keySet()));
        // Values are compared as arrays because the values() collection of a LinkedHashMap has no
        // value-based equals.
        assertArrayEquals(records.values().toArray(), read.values().toArray());
        // a key that was never written is missing
        assertFalse(read.containsKey("preview"));
    }

    @Test(expected = FileNotFoundException.class)
    public void elementsOfAMissingFileThrows() throws IOException {
        // Only the path is formed; nothing is ever written there.
        Cdb.elements(new File(mFolder.getRoot(), "content-info.cdb").getPath());
    }

    // ---------------------------------------------------------------- cdb writer (cdbmake layout)

    private File writeCdb(Map<String, String> records) throws IOException {
        // Records are buffered apart from the header because the header comes first yet needs
        // table positions known only after every record is placed.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        List<long[]> entries = new ArrayList<>(); // {hash, position}
        // Absolute file offset; records start after the header of 256 entries of 8 bytes each.
        long pos = 2048;
        for (Map.Entry<String, String> r : records.entrySet()) {
            byte[] k = r.getKey().getBytes(StandardCharsets.UTF_8);
            byte[] d = r.getValue().getBytes(StandardCharsets.UTF_8);
            writeInt(data, k.length);
            writeInt(data, d.length);
            data.write(k);
            data.write(d);
            entries.add(new long[]{hash(k), pos});
            // For example, key "12" (2 bytes) with "page twelve" (11 bytes) moves pos on by 8 + 2
            // + 11 = 21.
            pos += 8 + k.length + d.length;
        }

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        ByteArrayOutputStream tables = new ByteArrayOutputStream();
        // All 256 tables are emitted; a bucket with no keys still gets a header entry (pos, 0) and
        // no slots.
        for (int t = 0; t < 256; t++) {
            List<long[]> bucket = new ArrayList<>();
            for (long[] e : entries) {
                if ((e[0] & 0xff) == t) {
                    bucket.add(e);
                }
            }
            // Twice as many slots as entries, so linear probing always finds a free slot and every
            // table keeps empty slots.
            int slots = bucket.size() * 2;
            writeInt(header, pos);
            writeInt(header, slots);
            long[][] table = new long[slots][];
            for (long[] e : bucket) {
                // The start slot comes from the hash bits above the low byte (which chose the
                // table); collisions probe forward and wrap.
                int i = (int) ((e[0] >>> 8) % slots);
                while (table[i] != null) {
                    i = (i + 1) % slots;
                }
                table[i] = e;
            }
            for (long[] slot : table) {
                // An empty slot is written as hash 0, position 0.
                writeInt(tables, slot == null ? 0 : slot[0]);
                writeInt(tables, slot == null ? 0 : slot[1]);
            }
            // Each slot is 8 bytes, so this gives the next table's position.
            pos += slots * 8L;
        }

        File file = mFolder.newFile("content-info.cdb");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Header, records, tables: the same order the offsets above were computed for.
            header.writeTo(out);
            data.writeTo(out);
            tables.writeTo(out);
        }
        return file;
    }

    /**
     * h = h*33 XOR byte from 5381, masked to 32 bits. For the key "p" (0x70): 5381*33 = 177573 =
     * 0x2B5A5, XOR 0x70 gives 0x2B5D5, whose low byte 0xD5 puts it in table 213.
     */
    private static long hash(byte[] key) {
        long h = 5381;
        for (byte b : key) {
            h = (((h << 5) + h) ^ (b & 0xff)) & 0xffffffffL;
        }
        return h;
    }

    /**
     * Little-endian 32 bits, low byte first; bits above 32 are dropped.
     */
    private static void writeInt(ByteArrayOutputStream out, long v) {
        out.write((int) (v & 0xff));
        out.write((int) ((v >>> 8) & 0xff));
        out.write((int) ((v >>> 16) & 0xff));
        out.write((int) ((v >>> 24) & 0xff));
    }
}
