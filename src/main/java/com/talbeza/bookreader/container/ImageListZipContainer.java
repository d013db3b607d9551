/*
 * Exposes the JPEG and PNG images inside a zip archive as an ordered list of content paths. The
 * constructor scans the archive once through a short-lived ZipFile to build that list for the
 * superclass, then opens a second ZipFile that stays open to serve openContent until close
 * releases it.
 */
package com.talbeza.bookreader.container;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.welvimex.android.chogazo.core.util.StringUtils;

public class ImageListZipContainer extends AbstractImageListContainer {

  private static final String[] SUPPORTED_IMAGE_TYPE = {".jpg", ".jpeg", ".png"};

  private final ZipFile mZipFile;

  public ImageListZipContainer(File src) throws IOException {
    super(createPathList(src));

    mZipFile = new ZipFile(src);
  }

  @SuppressWarnings("resource")
  @Override
  public InputStream openContent(String path) throws IOException {
    ZipEntry entry = mZipFile.getEntry(path);
    if (entry == null) {
      throw new IOException(path + " is not found.");
    }
    return mZipFile.getInputStream(entry);
  }

  @Override
  public void close() throws IOException {
    super.close();
    mZipFile.close();
  }

  /**
   * Keeps only non-directory entries whose names end in .jpg, .jpeg or .png in any letter case,
   * and closes its own ZipFile before returning.
   */
  private static String[] createPathList(File src) throws IOException {
    final ZipFile zip = new ZipFile(src);
    final Enumeration<? extends ZipEntry> entries = zip.entries();
    final List<String> files = new ArrayList<String>(zip.size());
    try {
      while (entries.hasMoreElements()) {
        ZipEntry zipEntry = entries.nextElement();
        String zipEntryPath = zipEntry.getName();
        if (!zipEntry.isDirectory() && isSupportedImageType(zipEntryPath)) {
          files.add(zipEntryPath);
        }
      }
    } catch (IllegalArgumentException e) {
      // An IllegalArgumentException raised while reading entries reaches the caller as an
      // IOException, the constructor's declared failure.
      throw new IOException(e);
    } finally {
      zip.close();
    }

    // Sorts by the part after the last '/', so folders are ignored: "b/01.jpg" comes before
    // "a/02.jpg" because "01.jpg" < "02.jpg". Equal names keep archive order because the sort is
    // stable.
    Collections.sort(files, new Comparator<String>() {
      @Override
      public int compare(String lhs, String rhs) {
        String lhsPath = lhs.substring(lhs.lastIndexOf('/') + 1);
        String rhsPath = rhs.substring(rhs.lastIndexOf('/') + 1);
        return lhsPath.compareTo(rhsPath);
      }
    });

    return files.toArray(new String[0]);
  }

  private static boolean isSupportedImageType(String filename) {
    for (String ext : SUPPORTED_IMAGE_TYPE) {
      if (StringUtils.endsWithIgnoreCase(filename, ext)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Publication getPublication() {
    return null;
  }
}
