package bt.xh.com.pritevo.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileOpenUtil {

    /**
     * Offers the file to the apps that view its type; throws ActivityNotFoundException when
     * there is none.
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), FileTypeUtil.getMimeType(file.getName()));
        context.startActivity(intent);
    }
}
