/*
 * Holds one saved search string and its id, the same pair of names as the columns of the
 * bt_browser_record table.
 */
package bt.xh.com.pritevo.model;

public class SearchRecordInfo {

    private int id;
    private String record_str;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRecord_str() {
        return record_str;
    }

    public void setRecord_str(String record_str) {
        this.record_str = record_str;
    }
}
