/*
 * Holds one finished download: its row ID, file name, size and end time as strings, its addTaskId,
 * and the selection flag that the list uses.
 */
package bt.xh.com.pritevo.model;

/**
 * One row of bt_download_complete; select is only the list's selection state, not a column.
 */
public class CompleteInfo {

    private int id;
    private String fileName;
    /**
     * Size and end time are kept as text, so they are shown as they were stored and are not
     * compared as numbers here.
     */
    private String fileSize;
    private String endTime;
    private int addTaskId;
    /**
     * Starts false for each new object; the list toggles it through setSelect without changing any
     * stored row.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getAddTaskId() {
        return addTaskId;
    }

    public void setAddTaskId(int addTaskId) {
        this.addTaskId = addTaskId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
