/*
 * Lets DbUpdateThrottle ask whether the database is overloaded and perform one write.
 */
package valnonix.apps.torrent.dm.download;

public interface SlotCallback {

  boolean isDbOverloaded();

  void updateSlot();

}
