package bt.xh.com.pritevo.enums;

/**
 * The three tabs of the main screen; getName is the value kept in the prefs key
 * current_show_fragment.
 */
public enum FragmentEnum {
    /**
     * The strings are saved in prefs; renaming one loses the saved tab.
     */
    download("download"),
    history("history"),
    complete("complete");

    private final String name;

    FragmentEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
