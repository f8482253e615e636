/*
 * Plain holder for a version notice: an id, four strings (message, type name, version code, final
 * time) and an int state. Each field has an unchecked getter and setter.
 */
package bt.xh.com.pritevo.model;

public class VersionInform {


    private int id;
    private String message;
    private String type_name;
    /**
     * The version code is a String, and nothing here parses it as a number.
     */
    private String version_code;
    private String final_time;
    /**
     * Stored as given; no range of values is enforced here.
     */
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

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
