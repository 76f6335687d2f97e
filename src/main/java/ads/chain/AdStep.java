/*
 * Contract for one ad source: load() starts fetching and destroy() releases what it holds.
 */
package ads.chain;

public interface AdStep {

  void load();

  void destroy();
}
