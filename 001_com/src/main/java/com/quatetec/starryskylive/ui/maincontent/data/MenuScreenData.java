package com.quatetec.starryskylive.ui.maincontent.data;

/**
 * Aspect-ratio option of the quick menu: the display mode, its name and whether it is in use.
 */
public class MenuScreenData {
    private final int mode;
    private final String name;
    private final boolean select;

    public MenuScreenData(int mode, String name, boolean select) {
        this.mode = mode;
        this.name = name;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }
}
