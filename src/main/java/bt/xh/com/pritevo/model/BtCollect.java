/*
 * Holds one starred torrent row: its ID, torrent path, time and remark, all kept as set, plus the
 * list's selection flag.
 */
package bt.xh.com.pritevo.model;

/**
 * One row of bt_collect (a starred torrent); select is only the list's selection state.
 */
public class BtCollect {

    private int id;
    private String path;
    private String time;
    private String remark;
    /**
     * Defaults to false, so each newly built item starts unselected.
     */
    private boolean select;

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
