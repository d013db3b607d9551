/*
 * Accessors for one manifest entry's id, path, href, media type and an untyped link object.
 */
package com.talbeza.bookreader.container;

public interface ManifestItem {
	public String getId();
	public String getPath();
	public String getHref();
	public String getMediaType();
	public Object getFileLinkInfo();
}
