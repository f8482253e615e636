/*
 * Computes a torrent's info hash: it decodes the file as bencode, re-encodes its "info" dictionary
 * and takes the SHA-1 of those bytes. The hash is then formatted as a "wind?:" link. buildLink
 * writes the 20-byte digest as 40 lowercase hex digits and appends one random character from
 * randomString. getHashFromFile and the download code strip that character off again.
 */
package bt.xh.com.pritevo.common.util;

import bencode.codec.decode.BencodeDecoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;

public class TorrentUtils {
    public static String sha1Link(byte[] input) {
        try {
            // A missing SHA1 provider yields "" instead of a link.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(input);
            byte[] output = messageDigest.digest();
            return buildLink(output);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static Map readTorrentMeta(File file) throws IOException {

        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fis);
        try {
            // Both streams are closed in finally, whether decoding succeeds or throws.
            return BencodeDecoder.decode(bis);
        } finally {
            bis.close();
            fis.close();
        }

    }

    public static String getMagnetLink(String torrent) {

        try {
            Map meta = readTorrentMeta(new File(torrent));

            Map info = (Map) meta.get("info");
            byte[] bytes = BencodeEncoder.encodeToBytes(info);
            return sha1Link(bytes);
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }

    }

    public static String getHashFromFile(String torrent) {

        try {
            Map meta = readTorrentMeta(new File(torrent));

            Map info = (Map) meta.get("info");
            byte[] bytes = BencodeEncoder.encodeToBytes(info);
            String hash = sha1Link(bytes).replace("wind?:", "");
            // e.g. "wind?:" followed by 40 hex digits and "Q" becomes just the 40 hex digits.
            return hash.substring(0, hash.length() - 1);
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }

    }

    private static String buildLink(byte[] output) {
        String hexString = "";
        for (int i = 0; i < output.length; i++) {
            String temp = Integer.toHexString(0xFF & output[i]);
            // Pads single-digit values, e.g. byte 0x0A gives "a" and is written "0a", keeping two
            // hex digits per byte.
            if (temp.length() == 1) {
                hexString += "0";
            }
            hexString += temp;
        }
        return "wind?:" + hexString + randomString(1);
    }

    public static String randomString(int len) {
        String outStr = "";
        Random r = new Random();
        for (int i = 0; i < len; i++) {
            String kind;
            // Each character is a letter or a digit with equal chance; a letter is 65 ('A') or 97
            // ('a') plus 0 to 25. A len of 0 or less returns "".
            if (r.nextInt(2) % 2 == 0) {
                kind = "char";
            } else {
                kind = "num";
            }
            if ("char".equalsIgnoreCase(kind)) {
                int topStart;
                if (r.nextInt(2) % 2 == 0) {
                    topStart = 65;
                } else {
                    topStart = 97;
                }
                outStr += (char) (topStart + r.nextInt(26));
            } else if ("num".equalsIgnoreCase(kind)) {
                outStr += String.valueOf(r.nextInt(10));
            }
        }
        return outStr;
    }

}
