/*
 * Renders text as a black-on-white QR code bitmap of exactly the requested size, using ZXing.
 */
package bt.xh.com.pritevo.common.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {

    /**
     * 生成二维码图片；内容无法编码时返回 null
     */
    public static Bitmap encodeQrCode(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // MARGIN 1 sets the quiet zone to one module instead of ZXing's default of four.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // ZXing scales the matrix to width by height, so matrix.get can be read for every
            // pixel of the bitmap.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            DebugLog.getInstance().logError(e);
            return null;
        }
        // Pixels are stored row by row, so pixel (x, y) sits at y * width + x; for example, (3, 2)
        // in a 100-wide image is index 203. Set modules become opaque black and all others opaque
        // white.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
