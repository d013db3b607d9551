/*
 * Holds one reader's last page position for a product, content code and account. finishedReading
 * is kept as an int, 1 for finished and 0 otherwise, and isFinishedReading tests for exactly 1.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class LastPageInfoV3 extends BaseModel {
  public String productId = null;
  public String contentCode = null;
  public String accountId = null;
  public String lastPageUri = null;
  /**
   * -1 marks a model that has no page order set yet.
   */
  public int lastPageOrder = -1;
  public int finishedReading = 0;

  public LastPageInfoV3(String productId, String contentCode, String accountId,
                        String lastPageUri, int lastPageOrder, boolean finishedReading) {
    this.productId = productId;
    this.contentCode = contentCode;
    this.accountId = accountId;
    this.lastPageUri = lastPageUri;
    this.lastPageOrder = lastPageOrder;
    this.finishedReading = finishedReading ? 1 : 0;
  }

  public LastPageInfoV3() {
  }

  public boolean isFinishedReading() {
    return this.finishedReading == 1;
  }
}
