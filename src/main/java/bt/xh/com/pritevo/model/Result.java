package bt.xh.com.pritevo.model;

/**
 * Reply of the app server, parsed by gson from {"code":..,"data":"..","msg":".."}. A Result that
 * no reply filled in has code 0.
 */
public class Result {

    private int code;
    private String data;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Only 200 counts as success; 0, meaning no reply filled this in, and every other server code
     * are failures.
     */
    public boolean isSuccess() {
        return code == 200;
    }
}
