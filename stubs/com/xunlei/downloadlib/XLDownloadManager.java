// Stand-in for the Xunlei download library's XLDownloadManager (native engine front): link parsing
// only. thunder:// links are base64 of "AA" + url + "ZZ"; a magnet (or a bare 40-hex info-hash, as
// wind?: links give) is named "<INFO-HASH in upper-case hex>.torrent", any other url by its last
// path segment.
package com.xunlei.downloadlib;

import android.util.Base64;

import com.xunlei.downloadlib.parameter.GetFileName;

import java.nio.charset.Charset;
import java.util.Locale;

public class XLDownloadManager {

    private static final XLDownloadManager instance = new XLDownloadManager();

    public static XLDownloadManager getInstance() {
        return instance;
    }

    public String parserThunderUrl(String url) {
        String encoded = url.substring("thunder://".length());
        if (encoded.endsWith("/")) {
            encoded = encoded.substring(0, encoded.length() - 1);
        }
        String decoded = new String(Base64.decode(encoded, Base64.DEFAULT), Charset.forName("UTF-8"));
        if (decoded.startsWith("AA") && decoded.endsWith("ZZ")) {
            decoded = decoded.substring(2, decoded.length() - 2);
        }
        return decoded;
    }

    public void getFileNameFromUrl(String url, GetFileName fileName) {
        String hash = infoHashOf(url);
        if (hash != null) {
            fileName.mFileName = hash + ".torrent";
            return;
        }
        String path = url.split("[?#]")[0];
        fileName.mFileName = path.substring(path.lastIndexOf('/') + 1);
    }

    /** The upper-case hex info-hash of a magnet link or a bare hash, else null. */
    static String infoHashOf(String url) {
        String hash = url.trim();
        int at = hash.toLowerCase(Locale.US).indexOf("xt=urn:btih:");
        if (at >= 0) {
            hash = hash.substring(at + "xt=urn:btih:".length()).split("&")[0];
        } else if (hash.startsWith("magnet:")) {
            return null;
        }
        if (hash.matches("[0-9a-fA-F]{40}")) {
            return hash.toUpperCase(Locale.US);
        }
        if (at >= 0 && hash.matches("[A-Za-z2-7]{32}")) {
            // base32 form of the 20-byte hash
            StringBuilder hex = new StringBuilder();
            long bits = 0;
            int count = 0;
            for (char c : hash.toUpperCase(Locale.US).toCharArray()) {
                bits = (bits << 5) | (c >= 'A' ? c - 'A' : c - '2' + 26);
                count += 5;
                if (count >= 8) {
                    count -= 8;
                    hex.append(String.format("%02X", (bits >> count) & 0xFF));
                }
            }
            return hex.toString();
        }
        return null;
    }
}
