/*
 * Plain holder for a version update record: an id, a message, a version code, a final time, the
 * new version and its download address as strings, and two int fields, is_update and state. Each
 * field has a getter and setter that store and return values unchanged.
 */
package bt.xh.com.pritevo.model;

public class VersionUpdate {

    private int id;
    private String message;
    private String version_code;
    private String final_time;
    private String update_version;
    /**
     * The address is stored as plain text and is not checked or parsed here.
     */
    private String update_version_url;
    /**
     * An int rather than a boolean; nothing here limits it to 0 or 1.
     */
    private int is_update;
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getFinal_time() {
        return final_time;
    }

    public void setFinal_time(String final_time) {
        this.final_time = final_time;
    }

    public String getUpdate_version() {
        return update_version;
    }

    public void setUpdate_version(String update_version) {
        this.update_version = update_version;
    }

    public String getUpdate_version_url() {
        return update_version_url;
    }

    public void setUpdate_version_url(String update_version_url) {
        this.update_version_url = update_version_url;
    }

    public int getIs_update() {
        return is_update;
    }

    public void setIs_update(int is_update) {
        this.is_update = is_update;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
