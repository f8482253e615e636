package bt.xh.com.pritevo.model;

/**
 * A torrent file kept on the server under an id, parsed by gson from
 * {"file_name":..,"file_content":[bytes]}.
 */
public class SaveFile {

    private String file_name;
    /**
     * Gson fills this from a JSON array of numbers, one per byte.
     */
    private byte[] file_content;

    public String getFile_name() {
        return file_name;
    }

    public byte[] getFile_content() {
        return file_content;
    }
}
