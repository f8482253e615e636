/*
 * Plain holder for one error report: an int id and seven strings (detail, model, system, channel
 * version, app version, time and remark). Each field has a getter and setter that store and return
 * the value unchanged, with no checks or conversion.
 */
package bt.xh.com.pritevo.model;

public class ErrorMessage {

    private int id;
    private String error_detail;
    private String error_model;
    private String error_system;
    private String channel_version;
    private String app_version;
    /**
     * The time is kept as text; no date format is parsed or enforced here.
     */
    private String error_time;
    private String error_remark;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getError_detail() {
        return error_detail;
    }

    public void setError_detail(String error_detail) {
        this.error_detail = error_detail;
    }

    public String getError_model() {
        return error_model;
    }

    public void setError_model(String error_model) {
        this.error_model = error_model;
    }

    public String getError_system() {
        return error_system;
    }

    public void setError_system(String error_system) {
        this.error_system = error_system;
    }

    public String getChannel_version() {
        return channel_version;
    }

    public void setChannel_version(String channel_version) {
        this.channel_version = channel_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getError_time() {
        return error_time;
    }

    public void setError_time(String error_time) {
        this.error_time = error_time;
    }

    public String getError_remark() {
        return error_remark;
    }

    public void setError_remark(String error_remark) {
        this.error_remark = error_remark;
    }
}
