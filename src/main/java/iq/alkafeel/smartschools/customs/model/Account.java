package iq.alkafeel.smartschools.customs.model;

/**
 * One row of AccountManagerView: the account name and whether it is the current one.
 */
public class Account {

    private String name;
    private boolean selected;

    /**
     * Both values are fixed when the row is created.
     */
    public Account(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
