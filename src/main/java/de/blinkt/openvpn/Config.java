package de.blinkt.openvpn;

public class Config {
    /** Base URL of the provider's API; points at this machine, where the stand-in server listens. */
    public static String ApiUrl = "http://127.0.0.1:18080";
}
