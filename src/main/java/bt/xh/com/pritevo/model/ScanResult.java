package bt.xh.com.pritevo.model;

/**
 * A torrent file found by the scan; filePath is the folder holding it.
 */
public class ScanResult {

    private String fileName;
    /**
     * This is the folder only, not the full path; fileName names the file inside that folder.
     */
    private String filePath;
    private String createTime;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
