/*
 * Lists the proxy kinds, each tagged with a fixed integer code from 1 to 5 that getCode returns.
 */
package valnonix.apps.torrent.torrentmanager;

public enum ProxyType {
    SOCKS4(1), SOCKS5(2), SOCKS5_PW(3), HTTP(4), HTTP_PW(5);

    private int code;

    private ProxyType(int code){
        this.code = code;
    }

    public int getCode(){
        return code;
    }
}
