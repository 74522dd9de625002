/*
 * Maps the text after a path's last dot, ignoring case, to a type by scanning the constants in
 * declaration order; the first constant listing that extension wins.
 */
package com.zalrivio.gisq.upload.util;

import java.util.Locale;

/**
 * File types the upload accepts, found by the path's extension; UNKNOWN has an empty MIME type.
 */
public enum FileType {
    JPG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    BMP("image/bmp", "bmp"),
    GIF("image/gif", "gif"),
    WEBP("image/webp", "webp"),
    /**
     * UNKNOWN lists no extensions, so the scan never matches it and it is only reached as the
     * fallback.
     */
    UNKNOWN("");

    public final String mimeType;
    private final String[] extensions;

    FileType(String mimeType, String... extensions) {
        this.mimeType = mimeType;
        this.extensions = extensions;
    }

    public static FileType fromPath(String path) {
        // A null path, an empty path or a path with no dot at all gives UNKNOWN before any scan.
        if (StringUtil.isEmpty(path) || path.lastIndexOf('.') < 0) {
            return UNKNOWN;
        }
        // For example, "IMG.JPEG" gives "jpeg", which maps to JPG and "image/jpeg", while
        // "a.tar.gz" gives "gz", which maps to UNKNOWN.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (FileType type : values()) {
            for (String e : type.extensions) {
                if (e.equals(ext)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
