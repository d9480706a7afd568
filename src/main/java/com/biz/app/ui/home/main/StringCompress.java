/*
 * Compresses text with Gzip or Zip, carries the compressed bytes as Base64 text, and reverses that
 * path. compressStr goes from string to bytes to compressed bytes to Base64, and unCompressStr
 * runs the same steps backwards. The flag passed to unCompressStr must match the one used to
 * compress. IOExceptions end in an empty string instead of propagating.
 */
package com.biz.app.ui.home.main;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 字符串压缩
 */

public class StringCompress {



    /**
     * The holder class loads on the first call, so the instance it keeps is created lazily and
     * once, under the JVM's class initialisation.
     */
    public static final StringCompress getInstance() {
        return StringCompressHolder.INSTANCE;
    }

    private static class StringCompressHolder {
        private static final StringCompress INSTANCE = new StringCompress();
    }


    /**
     * 压缩字符串
     *
     * @param isGzip true 使用Gzip,false使用zip
     * @param str    需要压缩的字符串
     */
    public String compressStr(boolean isGzip, String str) {
        // On the Gzip path an IOException is swallowed and "" is returned. On the zip path
        // compressZip catches its own errors and hands back null. Null bytes (also from an empty
        // Gzip input or a null zip input) give "".
        if (isGzip) {
            try {
                return byte2Base64StringFun(compressGZip(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        } else {
            return byte2Base64StringFun(compressZip(str));
        }
    }

    /**
     * 解压缩字符串
     *
     * @param isGzip true 使用Gzip,false使用zip
     * @param str    需要压缩的字符串(已经压缩的)
     */
    public String unCompressStr(boolean isGzip, String str) {
        // Base64 decoding runs before the try and outside it, so input that Android's decoder
        // rejects throws IllegalArgumentException to the caller. Example: an empty string decodes
        // to zero bytes, and either decompressor then returns an empty string.
        if (isGzip) {
            try {
                return unCompressGZip(base64String2ByteFun(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        } else {
            return unCompressZip(base64String2ByteFun(str));
        }
    }

    /**
     * 做一次Base64解码
     */
    private byte[] base64String2ByteFun(String base64Str) {
        return Base64.decode(base64Str, Base64.DEFAULT);
    }

    /**
     * 做一次Base64编码
     */
    private String byte2Base64StringFun(byte[] b) {
        // Null bytes, which the compressors return for null or empty input, become an empty
        // string. The DEFAULT flag wraps output lines every 76 characters.
        return b == null ? "" : Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * 使用zip进行压缩
     *
     * @param str 压缩前的文本
     */
    private byte[] compressZip(String str) {
        if (str == null)
            return null;
        byte[] compressed = null;
        ByteArrayOutputStream out = null;
        ZipOutputStream zout = null;
        try {
            out = new ByteArrayOutputStream();
            zout = new ZipOutputStream(out);
            // Exactly one entry named "0" is written, and unCompressZip reads only the first
            // entry, so both sides depend on that single-entry layout.
            zout.putNextEntry(new ZipEntry("0"));
            // getBytes() without an argument uses the platform default charset.
            zout.write(str.getBytes());
            zout.closeEntry();
            compressed = out.toByteArray();
        } catch (IOException e) {
            compressed = null;
        } finally {
            if (zout != null) {
                try {
                    zout.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return compressed;
    }

    /**
     * 使用zip进行解压缩
     *
     * @param compressed 压缩后的文本
     */
    private String unCompressZip(byte[] compressed) {
        if (compressed == null) {
            return "";
        }
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        ZipInputStream zin = null;
        String decompressed;
        try {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(compressed);
            zin = new ZipInputStream(in);
            // When the data holds no entry, read returns -1 at once and the result is an empty
            // string.
            zin.getNextEntry();
            byte[] buffer = new byte[1024];
            int offset = -1;
            // offset is the byte count just read into buffer, not a position.
            while ((offset = zin.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
            decompressed = out.toString();
        } catch (IOException e) {
            // Data that is not a readable zip yields an empty string, not an exception.
            decompressed = "";
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return decompressed;
    }

    /**
     * 使用gzip进行压缩
     */
    private byte[] compressGZip(byte[] data) throws IOException {
        // Empty input yields null instead of a header-only Gzip stream, and compressStr turns that
        // null into an empty string.
        if (data == null || data.length == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // close finishes the deflater and writes the Gzip trailer, so it must come before
        // toByteArray or the bytes would be cut short.
        gzip.close();
        return out.toByteArray();
    }

    /**
     * 使用gzip进行压缩
     */
    private byte[] compressGZip(String primStr) throws IOException {
        if (TextUtils.isEmpty(primStr)) {
            return null;
        }
        return compressGZip(primStr.getBytes("utf-8"));
    }



    /**
     * 使用gzip进行解压缩
     */
    private String unCompressGZip(byte[] compressed) throws IOException {
        if (compressed == null || compressed.length == 0) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(compressed);
        // The constructor reads the Gzip header at once, so non-Gzip bytes throw here and
        // unCompressStr returns an empty string.
        GZIPInputStream ungzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        while ((n = ungzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        ungzip.close();
        in.close();
        // Bytes are decoded with the platform default charset.
        return out.toString();
    }


}
