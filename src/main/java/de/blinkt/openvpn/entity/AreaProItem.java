package de.blinkt.openvpn.entity;

/**
 * A province in the line list; select marks the one shown.
 */
public class AreaProItem {
    private String name;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
