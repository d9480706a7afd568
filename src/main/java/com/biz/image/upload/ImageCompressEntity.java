package com.biz.image.upload;

/**
 * Result of {@link ImageCompressHandle}: the processed file (empty when none was produced), its EXIF
 * rotation and the clean-up flags.
 */
public class ImageCompressEntity {
    public String src = "";
    public int degree;
    public boolean isDeleteFile;
    public boolean isDisCache;
}
