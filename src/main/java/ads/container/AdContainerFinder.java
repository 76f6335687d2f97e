package ads.container;

import android.view.ViewGroup;

import app.core.ResIds;

public class AdContainerFinder {

  /**
   * Searches parent for ad container. If ad container will not be found parent
   * view will be returned.
   */
  public static ViewGroup findAdContainer(ViewGroup parent) {
    // findViewById also matches parent itself if parent carries that id.
    ViewGroup result = parent.findViewById(ResIds.ad_container);
    if (result != null) {
      return result;
    }
    return parent;
  }

}
