package app.menu.model;

/**
 * A category of the settings menu (the title row): its page type and the text shown.
 */
public class MenuTitleItem {
    private final MenuItemType type;
    private final String text;

    public MenuTitleItem(MenuItemType type, String text) {
        this.type = type;
        this.text = text;
    }

    public MenuItemType getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
