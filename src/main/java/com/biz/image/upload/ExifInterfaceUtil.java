package com.biz.image.upload;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads and writes the EXIF orientation of a JPEG file, in degrees (0, 90, 180, 270).
 */
public class ExifInterfaceUtil {

    /**
     * 0 when the file has no orientation or can't be read.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * Writes the rotation into the file's orientation tag; other values than 90/180/270 write
     * "normal". Failures are ignored.
     */
    public static void SavePictureDegree(String path, int degree) {
        int orientation;
        switch (degree) {
            case 90:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                orientation = ExifInterface.ORIENTATION_NORMAL;
                break;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
