/*
 * Immutable pair of an advertisement ID and the page number it follows.
 */
package com.talbeza.bookreader;

public class AdvertisementDeployment {
  public final String id;
  public final int afterPage;

  public AdvertisementDeployment(String id, int afterPage) {
    this.id = id;
    this.afterPage = afterPage;
  }
}
