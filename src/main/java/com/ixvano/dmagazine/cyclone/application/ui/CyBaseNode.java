/*
 * Extends the library node with the shared node context, which is fixed at construction and
 * visible to subclasses.
 */
package com.ixvano.dmagazine.cyclone.application.ui;

import com.ixvano.dmagazine.cyclone.Library.CyNode;

public class CyBaseNode extends CyNode {

  protected final CyNodeContext mContext;

  public CyBaseNode(CyNodeContext context) {
    super();
    mContext = context;
  }
}
