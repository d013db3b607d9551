/*
 * Turns stored license files into DMLicense objects for content migration. A license path is built
 * either from a clipping record looked up through mDbmgr or from a cache folder. The raw bytes are
 * read through mFmgr, decrypted natively with a fingerprint as key, and parsed from JSON. The
 * parsed license carries download file items, sections, and root files with their spine entries.
 * Static helpers convert between dotted and integer content versions and map format names to
 * integer codes. Most failures while loading or parsing end as a null result rather than an
 * exception.
 */
package migration.common;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import migration.util.DMClippingUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMContentsManager {
    /**
     * Prepended to log messages; the tag passed to Log.w in parseLicense is a separate literal.
     */
    private static final String LOGTAG = "DMContentsManager : ";
    
    /**
     * Set only by the constructor. mDbmgr resolves clipping records to folder paths, and mFmgr
     * checks for and reads the license files in them.
     */
    DMDatabaseManager mDbmgr;
    DMFileManager mFmgr;
    
    /**
     * Group indexes for the pattern from generateContentVersionSeparateIntPattern. Copying starts
     * at group 1, and LENGHT (4) is the exclusive upper bound, so groups 1, 2 and 3 are joined.
     */
    private static final int CONTENT_VERSION_INT_MATCHER_GROUP_START = 1;
    private static final int CONTENT_VERSION_INT_MATCHER_GROUP_LENGHT = 4;
    
    public DMContentsManager(DMDatabaseManager dbmgr, DMFileManager fmgr){
        mDbmgr = dbmgr;
        mFmgr = fmgr;
    }
    
    /**
     * The greedy first group takes every digit but the last two, and the two single-digit groups
     * take one each. The anchors force the whole string to match.
     */
    static Pattern generateContentVersionSeparateIntPattern() {
        return Pattern.compile("^(\\d+)(\\d)(\\d)$");
    }

    /**
     * Zero-pads to at least three digits and joins the three groups with dots: 123 gives "1.2.3",
     * 1050 gives "10.5.0", and 5 pads to "005" and gives "0.0.5". A negative value pads to a
     * string with a minus sign, which fails the match and yields null. A null pattern is replaced
     * by a fresh one, so callers may pass a compiled pattern to avoid recompiling.
     */
    static String convertContentVerInt2Str(int intVer, Pattern p) {
        if (p == null) {
            p = generateContentVersionSeparateIntPattern();
        }
        Matcher match = p.matcher(String.format("%03d", intVer));

        // The groupCount check guards against a caller-supplied pattern with fewer than three
        // groups, which would otherwise fail in the loop.
        if (match.matches() && match.groupCount() >= 3) {
            StringBuilder sb = new StringBuilder(match.group(CONTENT_VERSION_INT_MATCHER_GROUP_START));
            for (int idx = CONTENT_VERSION_INT_MATCHER_GROUP_START + 1; idx < CONTENT_VERSION_INT_MATCHER_GROUP_LENGHT; idx++) {
                sb.append('.');
                sb.append(match.group(idx));
            }
            return sb.toString(); 
        } else {
            return null;
        }
    }
    
    /**
     * Inverse of convertContentVerInt2Str: removes every dot and parses the rest, so "10.5.0"
     * gives 1050 and "0.0.5" gives 5. A null string, or any non-digit left after removing dots,
     * throws instead of returning a default.
     */
    static int convertContentVerStr2Int(String strVer) {
        return Integer.parseInt(strVer.replaceAll("\\.", ""));
    }
    
    /**
     * Null or empty input gives 1. A name that is not a constant of the enum makes valueOf throw;
     * that is caught and treated as jpg, so it also gives 1. aozora and ibunko share code 0, and
     * any constant not listed in the switch keeps the initial 1.
     */
    public static int convertContentFormatStrToInt(String formatStr){
        if (formatStr == null || formatStr.length() == 0) {
            return 1;
        }
        DMSLIM.ContentFormat format;
        try {
            format = DMSLIM.ContentFormat.valueOf(formatStr);
        } catch (Exception e) {
            e.printStackTrace();
            format = DMSLIM.ContentFormat.jpg;
        }
        int intFormat = 1;
        switch (format) {
        case aozora:
        case ibunko:
            intFormat = 0;
            break;
        case jpg:
            intFormat = 1;
            break;
        case wallpaper:
            intFormat = 2;
            break;
        case sound:
            intFormat = 3;
            break;
        case video:
            intFormat = 4;
            break;
        case epub:
            intFormat = 5;
            break;
        case epub_fixedlayout:
            intFormat = 6;
            break;
        case xmdf:
            intFormat = 7;
            break;
        case epub_secured:
            intFormat = 8;
            break;
        case epub_omf:
            intFormat = 9;
            break;
        case pdf:
            intFormat = 10;
            break;
        case epub_text_fixedlayout:
            intFormat = 11;
            break;
        case epub3:
            intFormat = 12;
            break;
        default:
            break;
        }
        return intFormat;
    }

    /**
     * Resolves the license path from the clipping record for clippingId, reads the file, decrypts
     * it with the fingerprint bytes as key and parses the result. getBytes uses the platform
     * default charset, so the key bytes depend on it. An unreadable file, or a license that does
     * not decrypt or parse, gives null.
     */
    public DMLicense getDecryptedLicense(String contentId, String clippingId,
            String fingerPrint) throws IOException {
        String fileName = makeLicenseFileName(contentId, clippingId);

        boolean isMigrationDataFile = mFmgr.existFile(fileName);

        byte[] licenseFile = loadLicenseRawFile(fileName, mFmgr);
        DMLicense license = parseLicense(nativeDecryptLicense(licenseFile, fingerPrint.getBytes()),
                contentId);

        if ((isMigrationDataFile == true) && (null == license)) {
            return null;
        }

        return license;
    }

    /**
     * Same flow as getDecryptedLicense, but the license is a file named "license" directly inside
     * cachePath. The joined path goes through DMFileManager.createFileToPath before use.
     */
    public DMLicense getDecryptedLicenseForCache(String cachePath, String fingerPrint) throws IOException {
        String fname = new StringBuilder(cachePath).append(File.separatorChar).append("license").toString();
        String fileName = DMFileManager.createFileToPath(fname,false);

        boolean isMigrationDataFile = mFmgr.existFile(fileName);

        byte[] licenseFile = loadLicenseRawFile(fileName, mFmgr);
        DMLicense license = parseLicense(nativeDecryptLicense(licenseFile, fingerPrint.getBytes()),
                cachePath );

        if ((isMigrationDataFile == true) && (null == license)) {
            return null;
        }

        return license;
    }

    /**
     * Builds "<clipping folder>/license". If the clipping id has no record, this returns null, and
     * callers pass that path on without a check here.
     */
    private String makeLicenseFileName(String contentId, String clippingId) {
        String base = getClippingFolderPath(clippingId);
        if (base == null) {
            return null;
        }
        String fname = new StringBuilder(base).append(File.separatorChar).append("license")
        		.toString();
        return DMFileManager.createFileToPath(fname, false);
    }

    /**
     * Derives the save folder from the record's account id, content id, content version and
     * selected page. The license is therefore looked up in the same folder as the saved clipping
     * data.
     */
    private String getClippingFolderPath(String clippingId) {    
        DMClippingUtils.DMClippingInfo info = mDbmgr.getClippingInfoFromId(clippingId);
        if (info == null) {
            return null;
        }
        
        return DMClippingUtils.getSaveClippingDataTargetPath(info.mAccountId, info.mContentId,
                info.mContentVersion, info.mSelectedPage);
    }

    /**
     * Like makeLicenseFileName, but the folder is found through the copy-clipping records for the
     * content id and version.
     */
    private String makeLicenseFileNameFromCopyClippingDB(String contentId, String accountId,
            String contentVersion) {
        String base = getClippingFolderPathFromCopyClippingDB(contentId, contentVersion);
        if (base == null) {
            return null;
        }
        String fname = new StringBuilder(base).append(File.separatorChar).append("license").toString();
        return DMFileManager.createFileToPath(fname, false);
    }

    /**
     * When several copy-clipping records match, only the first one in the returned list is used. A
     * null or empty list gives null.
     */
    private String getClippingFolderPathFromCopyClippingDB(String contentId, String contentVersion) {
        List<DMClippingUtils.DMCopyClippingInfo> infolist = mDbmgr.getCopyClippingDataInfoList(
                contentId, contentVersion);
        if (infolist == null || infolist.isEmpty()) {
            return null;
        }
        DMClippingUtils.DMCopyClippingInfo info = infolist.get(0);
        return DMClippingUtils.getSaveClippingDataTargetPath(info.mAccountId, info.mContentId,
                info.mContentVersion, info.mSelectedPage);
    }

    /**
     * Reads the whole file through the file manager. An IOException is printed and turned into
     * null, so callers see null instead of an exception, and parseLicense in turn returns null for
     * it.
     */
    public static byte[] loadLicenseRawFile(String filePath, final DMFileManager fMgr) {
        byte[] rawFile = null;
        try {
            rawFile = fMgr.loadStorage(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return rawFile;
    }

    /**
     * Returns the bytes as stored, without passing them through nativeDecryptLicense.
     */
    public byte[] loadLicenseRawFileOfClipping(String contentId, String accountId,
            String contentVersion) {
        String fname = makeLicenseFileNameFromCopyClippingDB(contentId, accountId, contentVersion);
        return loadLicenseRawFile(fname, mFmgr);
    }

    /**
     * Unlike getDecryptedLicenseForCache, the joined path goes to loadStorage directly, without
     * createFileToPath.
     */
    public byte[] loadLicenseRawFileOfCache(String cachePath) {    	
        String fname = new StringBuilder(cachePath).append(File.separatorChar).append("license")
        		.toString();
        return loadLicenseRawFile(fname, mFmgr);
    }

    /**
     * One file listed in a license's contents, identified by name and size, with hand-written
     * serialization.
     */
    public static class DMDLFileItem implements Serializable {

		private static final long serialVersionUID = 1L;
		volatile String file_name;
        volatile long size;

        public DMDLFileItem(String file_name, long size) {
            this.file_name = file_name;
            this.size = size;
        }

        public String getFileName() {
            return file_name;
        }

        /**
         * defaultWriteObject writes the non-transient fields, and the explicit writes follow.
         * readObject must read the same values in the same order, or the stream falls out of step.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeObject(file_name);
            out.writeLong(size);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            file_name = (String) in.readObject();
            size = in.readLong();

        }

        /**
         * Two items are equal only when both name and size match. This item's file_name must be
         * non-null, since equals is called on it.
         */
        @Override
        public boolean equals(final Object object) {
            if (!(object instanceof DMDLFileItem)) {
                return false;
            }

            DMDLFileItem l = (DMDLFileItem) object;
            return file_name.equals(l.file_name) && (size == l.size);
        }

        /**
         * Uses the same two fields as equals, so equal items hash alike. The long size is folded
         * to an int by XORing its high and low halves, and a null name counts as 0.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (int) (size ^ (size >>> 32));
            result = 31 * result + (file_name == null ? 0 : file_name.hashCode());
            return result;
        }
    }

    /**
     * Parsed license. The content version is kept as an int and converted back to dotted form on
     * demand. The file lists are volatile references, so a list swapped in by fixFileList or
     * fixBrokenFileList is visible to other threads; the ArrayLists themselves are not
     * synchronized.
     */
    public static class DMLicense {
        final String content_id;
        public final String permission;
        public final String url_prefix;
        private final int content_version;
        public final int content_format;
        final String jar_fname;
        final long jar_size;
        final String layer_jar_fname;
        final long layer_jar_size;
        private final boolean migration_2;
        volatile ArrayList<DMDLFileItem> file_list;
        volatile ArrayList<DMDLFileItem> brokenFileList;
        private final List<DMSectionsItem> section_list;
        private final List<DMRootFilesItem> rootfiles_list;
        
        volatile int mAlreadyDownloadedTargetFileNum = -1;

        public DMLicense(String ver, String id, String key, String permission, String type,
                String url, String datatime, String content_version, int format, String jar,
                long jar_size, String layer_jar, long layer_jar_size,
                ArrayList<DMDLFileItem> items, List<DMSectionsItem> section_list,
                List<DMRootFilesItem> rootfiles_list, boolean migration_2) {
            this.content_id = id;
            this.permission = permission;
            this.url_prefix = url;
            // The version string becomes an int here, so a null or malformed content_version makes
            // the constructor throw.
            this.content_version = convertContentVerStr2Int(content_version);
            this.content_format = format;
            this.jar_fname = jar;
            this.jar_size = jar_size;
            this.layer_jar_fname = layer_jar;
            this.layer_jar_size = layer_jar_size;
            this.migration_2 = migration_2;

            // items is stored by reference, so later changes by the caller show through
            // getFileList.
            this.file_list = items;
            this.brokenFileList = new ArrayList<DMDLFileItem>();

            // Unmodifiable views wrap the given lists without copying. Readers cannot modify them
            // through the license, but changes made by the creator stay visible. A null list
            // throws here.
            this.section_list = Collections.unmodifiableList(section_list);

            this.rootfiles_list = Collections.unmodifiableList(rootfiles_list);
        }

        /**
         * Replaces the file list with a new empty one instead of clearing it, so anyone holding
         * the old reference keeps its contents.
         */
        public void fixFileList() {

            this.file_list = new ArrayList<DMDLFileItem>();
        }

        /**
         * Same replacement for the broken-file list, which starts empty in the constructor.
         */
        public void fixBrokenFileList() {

            this.brokenFileList = new ArrayList<DMDLFileItem>();
        }

        /**
         * Converts the stored int back to dotted form, for example 123 back to "1.2.3".
         */
        String getContentVersion() {
            return convertContentVerInt2Str(content_version, null);
        }

        public boolean needMigration() {
            return migration_2;
        }

        public List<DMSectionsItem> getSectionsItem() {
            return this.section_list;
        }

        public List<DMRootFilesItem> getRootFilesItem() {
            return this.rootfiles_list;
        }

        public ArrayList<DMDLFileItem> getFileList() {
            return this.file_list;
        }
    }

    /**
     * A section of the content: id token, label, and start and end positions, serialized the same
     * way as DMDLFileItem.
     */
    public static class DMSectionsItem implements Serializable {

		private static final long serialVersionUID = 1L;
		volatile String sectionId;
        volatile String sectionLabel;
        volatile int startPos;
        volatile int endPos;

        public DMSectionsItem(String sectionId, String label, int startPos, int endPos) {
            this.sectionId = sectionId;
            this.sectionLabel = label;
            this.startPos = startPos;
            this.endPos = endPos;
        }

        public String getSectionId() {
            return this.sectionId;
        }

        public String getLabel() {
            return this.sectionLabel;
        }

        public int getStartPos() {
            return this.startPos;
        }

        public int getEndPos() {
            return this.endPos;
        }

        /**
         * The write order (id, label, start, end) must match the read order in readObject.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeObject(this.sectionId);
            out.writeObject(this.sectionLabel);
            out.writeInt(this.startPos);
            out.writeInt(this.endPos);

        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            this.sectionId = (String) in.readObject();
            this.sectionLabel = (String) in.readObject();
            this.startPos = in.readInt();
            this.endPos = in.readInt();

        }

    }

    /**
     * One root file entry. All root files parsed from one license share containerPath, taken from
     * file_list.path. spineItem maps page numbers to spine entries as a read-only view.
     */
    public static class DMRootFilesItem {
        private final String containerPath;
        private final String rootfileId;
        private final String opfPath;
        private final Map<Integer, DMSpineItem> spineItem;

        public DMRootFilesItem(String containerPath, String rootfileId, String opfPath,
                Map<Integer, DMSpineItem> spineItem) {
            this.containerPath = containerPath;
            this.rootfileId = rootfileId;
            this.opfPath = opfPath;
            this.spineItem = Collections.unmodifiableMap(spineItem);
        }

        public String getContainerPath() {
            return this.containerPath;
        }

        public String getRootId() {
            return this.rootfileId;
        }

        public String getOpfPath() {
            return this.opfPath;
        }

        public Map<Integer, DMSpineItem> getSpineItem() {
            return this.spineItem;
        }

    }

    /**
     * pathList holds the primary path first, then the fallback path, then each fallback descendant
     * in order, as parseSpineItem builds it.
     */
    public static class DMSpineItem {
        private final int pageNo;
        private final String clipping;
        private final List<String> pathList;

        public DMSpineItem(int pageNo, String clipping, List<String> path) {
            this.pageNo = pageNo;
            this.clipping = clipping;
            this.pathList = Collections.unmodifiableList(path);
        }

        /**
         * The flag is kept as text. Only "true" in any letter case counts as true; any other text
         * is false.
         */
        public boolean getClipping() {
            return this.clipping.equalsIgnoreCase("true") ? true : false;
        }

        public int getPageNo() {
            return this.pageNo;
        }

        public List<String> getPathList() {
            return this.pathList;
        }
    }

    /**
     * Expects the decrypted bytes to be a JSON array as text and reads only its first element. A
     * missing required key or a wrong type throws JSONException, which the catch below turns into
     * null. A license is therefore either fully parsed or not returned at all.
     */
    static DMLicense parseLicense(byte[] rawLicense, String cachePath) {
        if (rawLicense == null) {
            return null;
        }

        try {
            // Decoded with the platform default charset.
            String jsonRawString = new String(rawLicense);
            JSONArray licenses = new JSONArray(jsonRawString);
            if (licenses.length() <= 0) {
                return null;
            }
            JSONObject license = licenses.getJSONObject(0);
            String ver = license.getString("version");
            boolean migration_2 = false;

            // Optional; defaults to false when absent.
            if (license.has("migration")) {
                migration_2 = license.getBoolean("migration");
            }

            JSONObject agreement = license.getJSONObject("agreement");
            String content_id = agreement.getString("content_id");
            String key = agreement.getString("key");
            String permission = null;
            if (agreement.has("permission")) {
                permission = agreement.getString("permission");
                // Every '=' in the permission text is replaced by ':' before storing.
                permission = permission.replace('=', ':');
            }
            String type = agreement.getString("content_type");
            String url_prefix = agreement.getString("url_prefix");
            String datetime = null;
            if (agreement.has("datetime")) {
                datetime = agreement.getString("datetime");
            }

            // Read as a number, truncated to an int and turned into dotted text. The constructor
            // converts it back, so 123 becomes "1.2.3" and then 123 again.
            String content_version = null;
            if (agreement.has("content_version")) {
                content_version = convertContentVerInt2Str((int) agreement
                        .getDouble("content_version"), null);
            }

            // Defaults to 1, the same code as jpg, when the key is absent.
            int content_format = 1;
            if (agreement.has("content_format")) {
                String tempFormat = agreement.getString("content_format");
                content_format = convertContentFormatStrToInt(tempFormat);
            }

            String jar_file_name = agreement.getString("jar_file_name");
            // Read as a double and narrowed to int before widening to long. A value above
            // Integer.MAX_VALUE clamps to that maximum.
            int jar_file_size = (int) agreement.getDouble("jar_file_size");
            String layer_jar_file_name = null;
            long layer_jar_file_size = 0;
            // Optional. The size is read only for a non-empty name; otherwise it stays 0, and an
            // empty name is stored as "".
            if (agreement.has("layer_jar_file_name")) {
                layer_jar_file_name = agreement.getString("layer_jar_file_name");
                if (layer_jar_file_name.length() != 0) {
                    layer_jar_file_size = (long) agreement.getDouble("layer_jar_file_size");
                }
            }

            ArrayList<DMDLFileItem> content_rt = new ArrayList<DMDLFileItem>();
            // Required. Each entry becomes a file item, with its size truncated through int in the
            // same way.
            JSONArray contents = license.getJSONArray("contents");
            for (int i = 0; i < contents.length(); i++) {
                JSONObject content = contents.getJSONObject(i);
                content_rt.add(new DMDLFileItem(content.getString("content_file_name"), (int) content
                        .getDouble("content_file_size")));
            }

            List<DMRootFilesItem> rootfiles_rt = new ArrayList<DMRootFilesItem>();
            // Optional; when absent, the root file list stays empty. Its path is shared by every
            // root file built below.
            if (license.has("file_list")) {
                JSONObject file_list = license.getJSONObject("file_list");
                String path = file_list.getString("path");

                JSONArray rootfiles = file_list.getJSONArray("rootfiles");
                if (rootfiles != null) {
                    for (int i = 0; i < rootfiles.length(); i++) {
                        JSONObject rootfile = rootfiles.getJSONObject(i);

                        String rootid = rootfile.getString("id");
                        String opfPath = rootfile.getString("path");

                        JSONArray spine = rootfile.getJSONArray("spine");
                        if (spine == null) {
                            Log.w("DMagazineMigration : ",
                                    LOGTAG + "parseLicense() spine param is not exist");
                            continue;
                        }
                        Map<Integer, DMSpineItem> spineMap = parseSpineItem(spine);

                        rootfiles_rt.add(new DMRootFilesItem(path, rootid, opfPath, spineMap));
                    }
                }
            }

            ArrayList<DMSectionsItem> section_rt = new ArrayList<DMSectionsItem>();
            // Required key; a license without sections fails to parse.
            JSONArray jsonarray = license.getJSONArray("sections");
            if (jsonarray != null) {
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject json = jsonarray.getJSONObject(i);

                    String sectionId = json.getString("section_id_token");
                    String label = json.getString("label");
                    int startPos = (int) json.getDouble("start_pos");
                    int endPos = (int) json.getDouble("end_pos");

                    section_rt.add(new DMSectionsItem(sectionId, label, startPos, endPos));
                }
            }

            return new DMLicense(ver, content_id, key, permission, type, url_prefix, datetime,
                    content_version, content_format, jar_file_name, jar_file_size,
                    layer_jar_file_name, layer_jar_file_size, content_rt, section_rt, rootfiles_rt,
                    migration_2);
        } catch (Exception e) {
            // Any exception from the steps above, including the DMLicense constructor, is printed
            // and becomes null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each spine entry is parsed in its own try, so a malformed entry is printed and skipped while
     * the others still reach the map. Entries are keyed by page_no, so a later entry with the same
     * page number replaces an earlier one.
     */
    private static Map<Integer, DMSpineItem> parseSpineItem(JSONArray spineArray) {
        Map<Integer, DMSpineItem> spineMap = new HashMap<Integer, DMSpineItem>();

        for (int i = 0; i < spineArray.length(); i++) {
            // A new list for each entry keeps spine items from sharing paths.
            List<String> pathList = new ArrayList<String>();

            try {
                JSONObject spineItem = spineArray.getJSONObject(i);

                Integer pageNo = (int) spineItem.getDouble("page_no");
                String clipping = spineItem.getString("clipping");
                pathList.add(spineItem.getString("path"));

                // fallback and its descendants array are required; an entry missing either is
                // dropped.
                JSONObject fallback = spineItem.getJSONObject("fallback");
                pathList.add(fallback.getString("path"));

                JSONArray descendants = fallback.getJSONArray("descendants");
                for (int j = 0; j < descendants.length(); j++) {
                    JSONObject descendant = descendants.getJSONObject(j);

                    pathList.add(descendant.getString("path"));
                }

                DMSpineItem item = new DMSpineItem(pageNo, clipping, pathList);
                spineMap.put(pageNo, item);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return spineMap;
    }

    /**
     * Implemented in native code through JNI, taking the license bytes and the key bytes. Calling
     * it before its native library is loaded throws UnsatisfiedLinkError. Its result goes straight
     * to parseLicense, which returns null for a null result.
     */
    private static native byte[] nativeDecryptLicense(byte[] license, byte[] key);

}
