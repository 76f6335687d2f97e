/*
 * Wraps a native torrent engine behind one lazily created instance whose synchronized methods turn
 * TorrentId, enum and config objects into the primitive arguments that the native methods take.
 * When the class loads, it checks that five model classes resolve by their slash-separated JNI
 * names, and those names are later passed to native init. Calls that configure the session, add or
 * restore torrents, or install a listener or storage first load the torrent_wrapper library and
 * then run native init once. Per-torrent queries and actions instead return an empty default or do
 * nothing until both steps have succeeded.
 */
package valnonix.apps.torrent.torrentmanager;

import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valnonix.apps.torrent.torrentmanager.listener.TorrentEventListener;
import valnonix.apps.torrent.torrentmanager.pojo.Peer;
import valnonix.apps.torrent.torrentmanager.pojo.Torrent;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentErrorCode;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentRemoveOperation;
import valnonix.apps.torrent.torrentmanager.pojo.Tracker;
import valnonix.apps.torrent.torrentmanager.storage.TorrentStorage;

/**
 * Setters and session calls load and initialize the native library on demand;
 * queries return empty defaults while it is not ready.
 */
public class TorrentManagerJni {

  private static TorrentManagerJni instance;

  /**
   * Slash form such as valnonix/apps/torrent/torrentmanager/pojo/TorrentId, the format JNI uses
   * for class lookups; these are built from the real classes, so a renamed class changes its name
   * here as well.
   */
  private static final String torrentIdClassName = jniClassName(TorrentId.class);
  private static final String torrentClassName = jniClassName(Torrent.class);
  private static final String removeOperationClassName
          = jniClassName(TorrentRemoveOperation.class);
  private static final String peerClassName = jniClassName(Peer.class);
  private static final String trackerClassName = jniClassName(Tracker.class);

  /**
   * Shared defaults returned while the engine is not ready; every such call hands back these same
   * instances rather than fresh lists.
   */
  private static final Torrent emptyTorrent = new Torrent();
  private static final List<Torrent> emptyTorrents = new ArrayList<>();
  private static final List<String> emptyFileNames = new ArrayList<>();
  private static final List<Peer> emptyPeers = new ArrayList<>();
  private static final List<Tracker> emptyTrackers = new ArrayList<>();

  /**
   * Each flag is set once its call has returned, so after a failed load or init the queries keep
   * their empty defaults and the next setter tries again.
   */
  static private boolean libraryLoaded = false;
  static private boolean nativeInitialized = false;

  static {
    // Runs when the class is first used, before any native call; a class that does not resolve is
    // rethrown as a RuntimeException, which makes class initialization fail.
    try {
      loadJniClass(torrentIdClassName);
      loadJniClass(torrentClassName);
      loadJniClass(removeOperationClassName);
      loadJniClass(peerClassName);
      loadJniClass(trackerClassName);
    }
    catch (Exception e1) {
      throw new RuntimeException(e1);
    }
  }

  private TorrentManagerJni(){
  }

  // Checks that a slash-separated JNI class name resolves to a loadable class.
  private static void loadJniClass(String className) throws Exception {
    // Names built by jniClassName contain no dots, so this rejects only dotted names passed in
    // directly; the slashes become dots again just for Class.forName.
    if (className.contains(".")) throw new RuntimeException("Class name for JNI can't contain dots");
    Class.forName(className.replace('/','.'));
  }

  private static String jniClassName(Class c) {
    return c.getName().replace('.','/');
  }

  /**
   * Creates the single instance on first call; the instance holds no fields, because loading and
   * init state live in the static flags.
   */
  public static TorrentManagerJni getInstance() {
    if (instance == null) {
      instance = new TorrentManagerJni();
    }
    return instance;
  }

  /**
   * Wraps each raw native id in a TorrentId and keeps the native order; an empty array gives an
   * empty list.
   */
  private List<TorrentId> toTorrentIds(long[] nativeIds) {
    List<TorrentId> list = new ArrayList<>(nativeIds.length);
    for (long id : nativeIds) {
      list.add(new TorrentId(id));
    }
    return list;
  }

  /**
   * Passes the app files directory and the five class names built above, so native code can find
   * these classes by name.
   */
  static private void initLibrary() {
    if (nativeInitialized == false) {
      TorrentManagerJni.nativeInitLibrary(
          AppPreferences.getAppFilesDir(),
          torrentIdClassName,
          torrentClassName,
          removeOperationClassName,
          peerClassName,
          trackerClassName);
      nativeInitialized = true;
    }
  }

  /**
   * The order matters: nativeInitLibrary can only be linked once torrent_wrapper is loaded, and
   * calling it earlier throws UnsatisfiedLinkError.
   */
  static private void ensureReady() {
    loadLibrary();
    initLibrary();
  }

  /**
   * True only after both load and init have completed; queries check this instead of calling
   * ensureReady, so they never start the loading themselves.
   */
  static private boolean isReady() {
    return libraryLoaded && nativeInitialized;
  }

  static private void loadLibrary() {
    if (libraryLoaded == false) {
      // Resolves to libtorrent_wrapper.so on Android and throws UnsatisfiedLinkError if the
      // library is not found, which leaves libraryLoaded false.
      System.loadLibrary("torrent_wrapper");
      libraryLoaded = true;
    }
  }

  /* Public methods */

  public synchronized void setCacheSize(int nCacheSize){
    // Every setter here calls ensureReady, so whichever configuration call comes first loads and
    // initializes the engine.
    ensureReady();
    nativeSetCacheSize(nCacheSize);
  }

  public synchronized void setEncryptionPolicy(EncryptionPolicy policy) {
    ensureReady();
    // Passes the enum's code rather than the enum itself, for example 2 for ALL_CONNECTIONS.
    nativeSetEncryptionPolicy(policy.getValue());
  }

  public synchronized void setLimits(int nConnections, int dwldRate, int upldRate){
    ensureReady();
    nativeSetLimits(nConnections, dwldRate, upldRate);
  }

  public synchronized void setProtocols(boolean dht, boolean utp, boolean lsd, boolean upnp, boolean natpmp){
    ensureReady();
    nativeSetProtocols(dht, utp, lsd, upnp, natpmp);
  }

  public synchronized void setProxy(ProxyConfig proxyConf){
    ensureReady();
    // Unpacks the proxy config into separate values and reduces the proxy type to its code; the
    // argument order must match the native signature, where the port comes second.
    nativeSetProxy(proxyConf.getUsername(), proxyConf.getPort(), proxyConf.getHost(),
                   proxyConf.getPassword(), proxyConf.getProxyType().getCode());
  }

  public synchronized void setTorrentError(TorrentId pTi, TorrentErrorCode pTe){
    // Per-torrent setters return silently before init and do not trigger a load.
    if (!isReady()) return;
    nativeSetTorrentError(pTi.getNativeTorrentId(), pTe.getErrorCategory(),
        pTe.getErrorCode());
  }

  public synchronized void setTorrentEventListener(TorrentEventListener pListener){
    ensureReady();
    nativeSetTorrentEventListener(pListener);
  }

  public synchronized void setTorrentFilePriority(TorrentId pTi, int nFileNum, int nPriority){
    if (!isReady()) return;
    nativeSetTorrentFilePriority(pTi.getNativeTorrentId(), nFileNum, nPriority);
  }

  public synchronized void setTorrentStorage(TorrentStorage pStorage){
    ensureReady();
    nativeSetTorrentStorage(pStorage);
  }

  public synchronized TorrentId addTorrent(String sItemLink, String sSavePath){
    ensureReady();
    // The engine returns a raw long handle, which is wrapped so that later calls can pass it back
    // through getNativeTorrentId.
    long nTorrentId = nativeAddTorrent(sItemLink, sSavePath);
    return new TorrentId(nTorrentId);
  }

  public synchronized void bindListenPort(int iPort){
    ensureReady();
    nativeBindListenPort(iPort);
  }

  public synchronized void disableProxy(){
    ensureReady();
    nativeDisableProxy();
  }

  public synchronized List<Peer> getPeers(TorrentId pTi){
    if (!isReady()) return emptyPeers;
    Peer[] peers = nativeGetPeers(pTi.getNativeTorrentId());
    // Copies the native array into a new ArrayList, so callers get a list they can resize; files,
    // torrents and trackers are copied the same way.
    return new ArrayList<>(Arrays.asList(peers));
  }

  public synchronized Torrent getTorrent(TorrentId pTi){
    // Before init this returns the shared empty Torrent rather than null.
    if (!isReady()) return emptyTorrent;
    return nativeGetTorrent(pTi.getNativeTorrentId());
  }

  public synchronized int getTorrentFilePriority(TorrentId pTi, int nFileNum){
    // Returns 0 before init.
    if (!isReady()) return 0;
    return nativeGetTorrentFilePriority(pTi.getNativeTorrentId(), nFileNum);
  }

  public synchronized List<String> getTorrentFiles(TorrentId pTi){
    if (!isReady()) return emptyFileNames;
    String[] files = nativeGetTorrentFiles(pTi.getNativeTorrentId());
    return new ArrayList<>(Arrays.asList(files));
  }

  public synchronized List<Torrent> getTorrents(){
    if (!isReady()) return emptyTorrents;
    Torrent[] torrents = nativeGetTorrents();
    return new ArrayList<>(Arrays.asList(torrents));
  }

  public synchronized List<Tracker> getTrackers(TorrentId pTi){
    if (!isReady()) return emptyTrackers;
    Tracker[] trackers = nativeGetTrackers(pTi.getNativeTorrentId());
    return new ArrayList<>(Arrays.asList(trackers));
  }

  public synchronized void giveRunSlice(){
    if (!isReady()) return;
    nativeGiveRunSlice();
  }

  public synchronized boolean hasMetaData(TorrentId pTi) {
    // These boolean queries give false before init; the && form in the next two methods skips the
    // native call just as this ternary does.
    return isReady() ? nativeHasMetaData(pTi.getNativeTorrentId()) : false;
  }

  public synchronized boolean hasTorrent(TorrentId pTi){
    return isReady() && nativeHasTorrent(pTi.getNativeTorrentId());
  }

  public synchronized boolean hasTorrents(){
    return isReady() && nativeHasTorrents();
  }

  public synchronized String makeMagnetUri(TorrentId pTi) {
    // Gives an empty string before init.
    return isReady() ? nativeMakeMagnetUri(pTi.getNativeTorrentId()) : "";
  }

  public synchronized void pauseTorrent(TorrentId pTi, boolean bGraceful){
    if (!isReady()) return;
    nativePauseTorrent(pTi.getNativeTorrentId(), bGraceful);
  }

  public synchronized void removeTorrent(TorrentId pTi, boolean bRemoveFiles){
    if (!isReady()) return;
    nativeRemoveTorrent(pTi.getNativeTorrentId(), bRemoveFiles);
  }

  public synchronized List<TorrentId> restoreTorrentSession(String sDirPath){
    ensureReady();
    // Loads and initializes just as the setters do, then turns the native ids of the restored
    // torrents into TorrentIds in the same order.
    return toTorrentIds(nativeRestoreTorrentSession(sDirPath));
  }

  public synchronized void resumeTorrent(TorrentId pTi){
    if (!isReady()) return;
    nativeResumeTorrent(pTi.getNativeTorrentId());
  }

  /*** JNI Calls ***/

  private static native void nativeInitLibrary(
            String sAppFilesDir,
            String torrentId_cn,
            String torrent_cn,
            String removeOp_cn,
            String peer_cn,
            String tracker_cn
    );

  /**
   * Instance native methods resolved from the loaded torrent_wrapper library; only
   * nativeInitLibrary is static.
   */
  private native void nativeSetCacheSize(int nCacheSize);
  private native void nativeSetEncryptionPolicy(int encryptionFormat);
  private native void nativeSetLimits(int nConnections, int dwldRate, int upldRate);
  private native void nativeSetProtocols(boolean dht, boolean utp, boolean lsd, boolean upnp, boolean natpmp);
  private native void nativeSetProxy(String sUsername, int nPort, String sHost, String sPassword, int nType);
  private native void nativeSetTorrentError(long nTorrentId, int nErrorCategory, int nErrorCode);
  private native void nativeSetTorrentEventListener(TorrentEventListener pListener);
  private native void nativeSetTorrentFilePriority(long nTorrentId, int nFileNum, int nPriority);
  private native void nativeSetTorrentStorage(TorrentStorage sStorage);

  private native long nativeAddTorrent(String sItemLink, String sSavePath);
  private native void nativeBindListenPort(int iPort);
  private native void nativeDisableProxy();
  private native Peer[] nativeGetPeers(long nTorrentId);
  private native Torrent nativeGetTorrent(long nTorrentId);
  private native int nativeGetTorrentFilePriority(long nTorrentId, int nFileNum);
  private native String [] nativeGetTorrentFiles(long nTorrentId);
  private native Torrent[] nativeGetTorrents();
  private native Tracker[] nativeGetTrackers(long nTorrentId);
  private native void nativeGiveRunSlice();
  private native boolean nativeHasMetaData(long nTorrentId);
  private native boolean nativeHasTorrent(long nTorrentId);
  private native boolean nativeHasTorrents();
  private native String nativeMakeMagnetUri(long nTorrentId);
  private native void nativePauseTorrent(long nTorrentId, boolean bGraceful);
  private native void nativeRemoveTorrent(long nTorrentId, boolean bRemoveFiles);
  private native long[] nativeRestoreTorrentSession(String sDirPath);
  private native void nativeResumeTorrent(long nTorrentId);

}
