/*
 * Takes over magnet and thunder links in a WebView: it asks the user to confirm in a dialog and
 * then opens a task-adding screen with the link as the "magnet_url" extra. When the remark
 * contains "BT", it also swallows navigation to any URL that does not contain the site word cut
 * from the page URL in the constructor. Other links load normally, and JavaScript is switched on
 * after each page finishes.
 */
package bt.xh.com.pritevo.common.util;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bt.xh.com.pritevo.ui.act.download.AddTaskAct;
import bt.xh.com.pritevo.ui.act.download.OldAddTaskAct;
import bt.xh.com.pritevo.ui.act.download.TestAddTaskAct;
import bt.xh.com.pritevo.ui.dialog.CommonDialog;

import com.baidu.mobstat.StatService;

public class MagnetWebViewClient extends WebViewClient {

    private Context context;
    private String host;
    private String keyword;

    public MagnetWebViewClient(Context ctx, String currentUrl, String remark) {
        context = ctx;
        host = currentUrl;
        keyword = remark;
        String extracted = RegexUtil.matchFirst("\\.\\w+\\.", host);
        host = extracted.replaceAll("\\.", "");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null) {
            // Checked first, so an off-site link in BT mode is dropped before the magnet test;
            // returning true keeps the WebView from loading it.
            if (shouldInterceptUrl(url)) {
                return true;
            } else if (url.startsWith("magnet") || url.startsWith("thunder")) {
                try {
                    final CommonDialog dialog = DialogFactory.createConfirmDialog(context,
                            "是否下载任务：" + url, new CommonDialog.ClickCallback() {
                                @Override
                                public void onClick() {
                                    StatService.onEvent(context, "magnet_dl", "无", 1);
                                    // If starting AddTaskAct throws, TestAddTaskAct is tried and
                                    // then OldAddTaskAct, each with the same extra; a failure of
                                    // the last one escapes the callback.
                                    try {
                                        Intent intent = new Intent(context, AddTaskAct.class);
                                        intent.putExtra("magnet_url", url);
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        try {
                                            StatService.onEvent(context, "open_test_add", "无", 1);
                                            Intent intent = new Intent(context, TestAddTaskAct.class);
                                            intent.putExtra("magnet_url", url);
                                            context.startActivity(intent);
                                        } catch (Exception ex) {
                                            Intent intent = new Intent(context, OldAddTaskAct.class);
                                            intent.putExtra("magnet_url", url);
                                            context.startActivity(intent);
                                        }
                                    }
                                }
                            });
                    dialog.show();
                } catch (Exception e) {
                    // If building or showing the dialog throws, the download screen opens at once
                    // without asking.
                    StatService.onEvent(context, "magnet_dl", "无", 1);
                    Intent intent = new Intent(context, AddTaskAct.class);
                    intent.putExtra("magnet_url", url);
                    context.startActivity(intent);
                }
                // True on both paths, so the WebView itself never loads the magnet or thunder URL.
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Set only after a page finishes, so the first page loads with whatever setting the
        // WebView already had.
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageFinished(view, url);
    }

    // Blocks navigation away from the current site unless the link is a magnet or thunder link
    public boolean shouldInterceptUrl(String url) {
        try {
            if (!keyword.contains("BT")) {
                return false;
            }
            // A plain substring test: any URL containing the site word, even only in its query,
            // counts as on-site.
            if (url.contains(host)) {
                return false;
            }
            return !(url.startsWith("magnet") || url.startsWith("thunder") || url.startsWith("MAGNET")
                    || url.startsWith("THUNDER") || url.startsWith("Thunder") || url.startsWith("Magnet"));
        } catch (Exception e) {
            // A null keyword, host or url throws inside the try and ends here, letting the URL
            // through.
            return false;
        }
    }
}
