package bt.xh.com.pritevo.common.util;

import android.app.Activity;
import android.app.Dialog;

import bt.xh.com.pritevo.ApplicationData;
import bt.xh.com.pritevo.model.Result;

import com.google.gson.JsonSyntaxException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Posts forms to the app server through xUtils and answers each request once with the parsed
 * Result, on the UI thread. Without a reply (network error, unreadable body) the Result is an
 * empty one: code 0, no data.
 */
public class HttpManager {

    /**
     * Created lazily; getInstance is synchronized so two threads cannot create two instances.
     */
    private static HttpManager instance;

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public RequestParams buildParams(String url) {
        return new RequestParams(url);
    }

    public RequestParams buildParamsWithChannel(String url) {
        RequestParams params = buildParams(url);
        // Adds the channel on top of the plain params; buildParams itself adds nothing.
        params.addBodyParameter("channel", PrefsUtil.getChannel());
        return params;
    }

    public void post2(RequestParams params, ResultListener listener) {
        post(params, null, false, false, listener);
    }

    /**
     * Like post2, without the network error toast.
     */
    public void postSilently(RequestParams params, ResultListener listener) {
        post(params, null, true, false, listener);
    }

    public void postWithDialog(Activity activity, RequestParams params, ResultListener listener) {
        post(params, DialogFactory.createMessageDialog(activity, ""), false, false, listener);
    }

    /**
     * Shows the progress dialog while posting; with onlySuccess the listener hears only a
     * successful reply.
     */
    public void postWithProgress(Activity activity, RequestParams params, boolean onlySuccess, ResultListener listener) {
        post(params, DialogFactory.createProgressDialog(activity, ""), false, onlySuccess, listener);
    }

    /**
     * Runs the work on xUtils' background threads.
     */
    public void execute(Runnable runnable) {
        x.task().run(runnable);
    }

    private void post(final RequestParams params, final Dialog dialog, final boolean silent,
                      final boolean onlySuccess, final ResultListener listener) {
        // Shown before the request and dismissed in onFinished, which xUtils calls after success,
        // error and cancel alike.
        if (dialog != null) {
            dialog.show();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String reply) {
                // A null parse and a JsonSyntaxException both end in an empty Result, so the
                // listener never receives null.
                Result result = null;
                try {
                    result = RegexUtil.gson.fromJson(reply, Result.class);
                } catch (JsonSyntaxException e) {
                    DebugLog.getInstance().logError(e);
                }
                answer(result == null ? new Result() : result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DebugLog.getInstance().logMessage(params.getUri() + " : " + ex);
                // An error thrown by the listener itself comes back here; it has had its answer.
                if (isOnCallback) {
                    return;
                }
                if (!silent) {
                    ToastUtils.showShortToast(ApplicationData.appContext, "网络错误");
                }
                answer(new Result());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request is answered without the network error toast.
                answer(new Result());
            }

            @Override
            public void onFinished() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            private void answer(Result result) {
                // With onlySuccess, failures and empty Results are dropped, so the listener may
                // never be called.
                if (onlySuccess && !result.isSuccess()) {
                    return;
                }
                listener.onCallBack(result);
            }
        });
    }

    public interface ResultListener {
        void onCallBack(Result result);
    }
}
