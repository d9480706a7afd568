package com.biz.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Display;

import com.biz.application.BaseApplication;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Screen sizes, number parsing, display texts and the camera hand-off.
 */
public class Utils {
    /**
     * Request code of {@link #goCamera(Fragment)}.
     */
    public static final int REQUEST_CODE_CAMERA = 2082;
    /**
     * Authority of the app's FileProvider for camera files ("&lt;package&gt;.fileprovider"), whose
     * paths are res/xml/util_file_paths.xml.
     */
    public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";
    private static final String CAMERA_PATH_EXTERNAL = "camera";
    private static final String CAMERA_PATH_INTERNAL = "camera_internal";

    /**
     * With the application's display metrics (the system's when there is no application).
     */
    public static int dip2px(float dp) {
        Context context = BaseApplication.getAppContext();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True when the window area is smaller than the real screen, i.e. a navigation bar takes room.
     */
    public static boolean isNavigationBarShown(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        return realSize.y != size.y || realSize.x != size.x;
    }

    /**
     * The system navigation bar height in px, 0 when unknown.
     */
    public static int getNavigatorHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Straight-line distance between two points as text: "850m" below 1 km, else "1.2km".
     */
    public static String getDistance2(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = Math.sin((radLat1 - radLat2) / 2);
        double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
        double meters = 2 * 6378137.0 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
        if (meters < 1000) {
            return Math.round(meters) + "m";
        }
        return String.format(Locale.US, "%.1fkm", meters / 1000);
    }

    /**
     * The number with its middle four digits hidden ("138****1234"); shorter text is returned as it
     * is, null as "".
     */
    public static String getPrivateMobilePhone(String mobile) {
        if (mobile == null) {
            return "";
        }
        if (mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * 0 when the text is not an integer.
     */
    public static int getInteger(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * 0 when the text is not an integer.
     */
    public static long getLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The file path behind a file Uri, a camera Uri of goCamera, or a media Uri; null when unknown.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        if ((context.getPackageName() + FILE_PROVIDER_SUFFIX).equals(uri.getAuthority())) {
            List<String> segments = uri.getPathSegments();
            if (segments.size() == 2) {
                File dir = CAMERA_PATH_EXTERNAL.equals(segments.get(0)) ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        : CAMERA_PATH_INTERNAL.equals(segments.get(0)) ? new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES) : null;
                return dir == null ? null : new File(dir, segments.get(1)).getAbsolutePath();
            }
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the camera for a result (request code 2082) with a new picture file as output. Returns
     * the file's Uri, or null when there is no context or no camera app.
     */
    public static Uri goCamera(Fragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        boolean external = dir != null;
        if (!external) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
            } catch (RuntimeException e) {
                // No provider declared for these paths: the plain file Uri is used.
                e.printStackTrace();
            }
        }
        if (uri == null) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            return null;
        }
        return uri;
    }
}
