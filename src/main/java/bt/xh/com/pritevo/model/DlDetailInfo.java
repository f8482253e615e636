package bt.xh.com.pritevo.model;

/**
 * One file or folder in a task's save folder, as listed on the task detail screen.
 */
public class DlDetailInfo {

    private String name;
    private String size;
    /**
     * A long here, while the row models use int ids.
     */
    private long taskId;
    /**
     * Path of this entry in the save folder; torrentPath with dataIndex picks the file to play.
     */
    private String filePath;
    private String torrentPath;
    /**
     * The file's index in the torrent, used to play it.
     */
    private int dataIndex;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTorrentPath() {
        return torrentPath;
    }

    public void setTorrentPath(String torrentPath) {
        this.torrentPath = torrentPath;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }
}
