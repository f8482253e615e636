package bt.xh.com.pritevo.model;

/**
 * One file of a torrent in the file chooser; position is its index in the torrent.
 */
public class TorrentData {

    private String name;
    private long size;
    /**
     * This is the file's index inside the torrent, so it identifies the file even where its row
     * sits at another place in a list.
     */
    private int position;
    /**
     * Rows start ticked, so the whole torrent downloads unless the user unticks files.
     */
    private boolean bCheck = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isbCheck() {
        return bCheck;
    }

    public void setbCheck(boolean bCheck) {
        this.bCheck = bCheck;
    }
}
