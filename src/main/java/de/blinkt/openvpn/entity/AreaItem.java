/*
 * Holds one line of the node list: two display names, its province, a load status, the host and an
 * area code, plus its position in the list and a selected flag. Every member is a plain getter or
 * setter with no checks. province has only a getter, so nothing in this class's setters fills it,
 * and select has only a setter.
 */
package de.blinkt.openvpn.entity;

/**
 * One line of the node list, read by Gson from the server's JSON; host is set to the decrypted host.
 */
public class AreaItem {
    private String name;
    private String name2;
    private String province;
    private String status;
    private String host;
    /**
     * Starts as "" rather than null; LoginTest expects "" for each country-wide line, which gets
     * no area code.
     */
    private String areaSignatureCode = "";
    /**
     * Position of this line in the node list; callers set it, since it stays 0 until setLineIndex
     * is called.
     */
    private int lineIndex;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getProvince() {
        return province;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getAreaSignatureCode() {
        return areaSignatureCode;
    }

    public void setAreaSignatureCode(String areaSignatureCode) {
        this.areaSignatureCode = areaSignatureCode;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
