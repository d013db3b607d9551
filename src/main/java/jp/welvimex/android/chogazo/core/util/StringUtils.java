/*
 * String helpers for paths and URLs. canonicalizePath splits base-plus-path on '/', drops empty
 * and '.' segments, pops one segment for each '..', then rejoins with join and optionally
 * percent-decodes. The remaining methods convert a URI to ASCII, strip a query or fragment,
 * compare suffixes case-insensitively and format the local time.
 */
package jp.welvimex.android.chogazo.core.util;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

public class StringUtils {
	/**
	 * 指定したベースパスとリンク文字列を結合して、その結果となるパス文字列を返す.<br/>
	 * 連続する"//", "../", "./"は可能な限り処理する.
	 * @param base ベースパス文字列.
	 * @param path 相対パス文字列.
	 * @return 解決されたパス文字列.
	 */
	public static String canonicalizePath(String base, String path) {
	    return canonicalizePath(base, path, true);
	}
	
	public static String canonicalizePath(String base, String path, boolean decode) {
	    if (base == null || path == null) {
	        throw new NullPointerException();
	    }
	    
		int lastIndex = base.lastIndexOf("/");
		// Only the base's directory part is kept, up to and including its last '/'; a base with no
		// '/' contributes nothing. For example, base "a/b/c.html" with path "../d.png" yields
		// segments a, b, .., d.png, which resolve to "a/d.png".
		String scheme = lastIndex == -1 ? "" : base.substring(0, lastIndex + 1);
		String[] paths = (scheme + path).split("/");
		LinkedList<String> result = new LinkedList<String>();
		
		for (String s : paths) {
		    if (TextUtils.isEmpty(s) || ".".equals(s)) {
		    	continue;
		    }
		    if ("..".equals(s)) {
		    	// A '..' with nothing left to pop is discarded, so the path can never climb above
		    	// its first segment.
		    	if (result.size() > 0) {
		    	    result.removeLast();
		    	}
		    	continue;
		    }
		    result.addLast(s);
		}
		
		// Empty segments were dropped, so the result never starts with '/' and never contains
		// "//"; for example, "/a//b" becomes "a/b".
		String resultPath = join("/", result.toArray(new CharSequence[]{}));
		if (decode) {
		    return Uri.decode(resultPath);
		} else {
		    return resultPath;
		}
	}
    
    public static String toAsciiString(String s) {
        try {
            // Non-ASCII characters are percent-escaped; on a syntax error, the warning is logged
            // and the input is returned unchanged.
            return new URI(s).toASCIIString();
        } catch (URISyntaxException e) {
            CgvLog.w(e);
            return s;
        }
    }
	
	public static String join(CharSequence delimiter, CharSequence... tokens) {
		if (delimiter == null || tokens == null) {
			throw new NullPointerException();
		}
		
		StringBuilder sb = new StringBuilder();
		for (CharSequence s : tokens) {
			// A delimiter is added only once the builder is non-empty, so leading empty tokens add
			// none: join("/", "", "a") gives "a". A null token is appended as "null".
			if (sb.length() > 0) {
				sb.append(delimiter);
			}
			sb.append(s);
		}
		return sb.toString();
	}
	
    public static String trimQueryFragment(String s) {
        if (s == null) {
            s = "";
        }
        // The query is searched first, and '#' is looked for only when there is no '?'; so "p?q#f"
        // gives "p", and null input gives "".
        int index = s.indexOf("?");
        if (index >= 0) {
            return s.substring(0, index);
        }
        
        index = s.indexOf("#");
        if (index >= 0) {
            return s.substring(0, index);
        }
        
        return s;
    }
    
    public static boolean endsWithIgnoreCase(String src, String target) {
        if (src == null && target == null) {
            return true;
        }
        if (src == null || target == null) {
            return false;
        }
        // This guard keeps the substring start from going negative when target is longer than src.
        if (src.length() < target.length()) {
            return false;
        }

        return src.substring(src.length() - target.length()).equalsIgnoreCase(target);
    }

    public static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1; the hour uses the 24-hour field, and
        // every field after the year is zero-padded to two digits.
        return String.format(Locale.getDefault(), "%4d/%02d/%02d %02d:%02d:%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DATE),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND));
    }
}
