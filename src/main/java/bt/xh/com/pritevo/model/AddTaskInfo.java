/*
 * Serializable record of one added download task: the engine's task id, the save folder, the
 * torrent path, a last-time string, and the file indexes left out of the download. The indexes are
 * stored as one comma-separated string and read back as an int array.
 */
package bt.xh.com.pritevo.model;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class AddTaskInfo implements Serializable {

    private int id;
    private long taskId;
    private String fileSavePath;
    private String torrentPath;
    private String deselectIndexs;
    private String lastTime;

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getTorrentPath() {
        return torrentPath;
    }

    public void setTorrentPath(String torrentPath) {
        this.torrentPath = torrentPath;
    }

    /**
     * Example: "2,5" gives {2, 5}, and "2,5," also gives {2, 5} because split drops trailing empty
     * parts. An inner empty part, as in "2,,5", or any non-number makes Integer.valueOf throw
     * NumberFormatException.
     */
    public int[] getDeselectIndexs() {
        // Returns an empty array when the stored value is null or empty, instead of splitting it.
        if (StringUtils.isEmpty(deselectIndexs)) {
            return new int[0];
        }
        String[] split = deselectIndexs.split(",");
        int[] ds = new int[split.length];
        for (int i = 0; i < split.length; i++)
            ds[i] = Integer.valueOf(split[i]);
        return ds;
    }

    /**
     * Takes the raw comma-separated text without checking it, so a bad value only shows up when
     * the getter parses it.
     */
    public void setDeselectIndexs(String deselectIndexs) {
        this.deselectIndexs = deselectIndexs;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

}
