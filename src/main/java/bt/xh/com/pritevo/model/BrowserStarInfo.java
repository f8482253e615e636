/*
 * Plain holder for one starred site: its row ID, its display name and its URL, each with a getter
 * and setter.
 */
package bt.xh.com.pritevo.model;

/**
 * One starred site, a row of bt_browser_star.
 */
public class BrowserStarInfo {

    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String websiteName;
    private String websiteUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWebsiteName() {
        return websiteName;
    }

    public void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }
}
