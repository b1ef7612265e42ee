package app.menu.model;

/**
 * The pages of the settings menu over the player; each menu category and each of its options
 * carries the type of its page.
 */
public enum MenuItemType {
    TYPE_collect,
    TYPE_definition,
    TYPE_proportion,
    TYPE_decode,
    TYPE_personal,
    TYPE_region,
    TYPE_update,
    TYPE_hideGroup,
    TYPE_Official_Account,
    TYPE_selfbuild,
    TYPE_other,
    TYPE_aboutus,
    TYPE_reset
}
