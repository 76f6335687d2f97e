/*
 * Holds one proxy's settings: host, port, type and optional credentials. They are set once in the
 * constructor and read only through getters. The class is Serializable, so it can travel wherever
 * Java serialization is used.
 */
package valnonix.apps.torrent.torrentmanager;

import java.io.Serializable;

public class ProxyConfig implements Serializable{
    private String username;
    private String password;
    private int port;
    private ProxyType proxyType;
    private String host;

    /**
     * The argument order differs from the field order, with port second and password fourth, so
     * check call sites when changing it.
     */
    public ProxyConfig(String username, int port, String host, String password, ProxyType proxyType) {
        this.username = username;
        this.port = port;
        this.host = host;
        this.password = password;
        this.proxyType = proxyType;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public ProxyType getProxyType() {
        return proxyType;
    }

    public String getHost() {
        return host;
    }
}
