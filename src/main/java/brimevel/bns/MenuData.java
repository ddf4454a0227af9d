package brimevel.bns;

/**
 * One entry of the main menu: the menu it belongs to, the component name and its text. Entries
 * are visible until the user's permissions hide them (StarBusiness).
 */
public class MenuData {

    private String menu;
    private String name;
    private String text;
    private boolean visible = true;

    public MenuData(String menu, String name, String text) {
        this.menu = menu;
        this.name = name;
        this.text = text;
    }

    public String getMenu() {
        return menu;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
