package bt.xh.com.pritevo.common.global;

/**
 * 带参数回调
 */
public interface HasParCall {
    /**
     *  回调
     */
    void onCall(String info);
}
