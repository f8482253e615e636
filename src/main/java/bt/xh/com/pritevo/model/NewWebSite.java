package bt.xh.com.pritevo.model;

/**
 * One site of the navigation list, parsed by gson from {"website_name":..,"url":..}.
 */
public class NewWebSite {

    /**
     * Field names match the JSON keys; renaming them breaks gson parsing.
     */
    private String website_name;
    private String url;

    public String getWebsite_name() {
        return website_name;
    }

    public String getUrl() {
        return url;
    }
}
