package de.blinkt.openvpn.entity;

/**
 * The logged-in account, read by Gson from the login reply's data; pwd is set from the login form.
 */
public class User {
    private String username;
    private String token;
    private String expiretime;
    private String keyword;
    private String pwd;

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getExpiretime() {
        return expiretime;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
