/*
 * Converts between logical and physical page directions for three progression orders. Each
 * constant stores its forward physical direction and derives backward as that direction's reverse.
 * toPhysicalDirection picks one of the pair, and toLogicalDirection returns null for a physical
 * direction that matches neither. isHorizontal follows the forward direction's flag.
 */
package com.talbeza.android.nfbookreader;

/**
 * 書籍のページ送り方向を論理方向と物理方向とで変換させるために用いる。
 */
public enum PageProgressionDirection {
    //各値は本の先方向(forwardDirection)に対応する物理方向を持つ。
    LEFT_TO_RIGHT(PhysicalDirection.RIGHT),
    RIGHT_TO_LEFT(PhysicalDirection.LEFT),
    TOP_TO_BOTTOM(PhysicalDirection.DOWN);
    
    public final PhysicalDirection forwardDirection, backwardDirection;
    
    private PageProgressionDirection(PhysicalDirection forwardDirection) {
        this.forwardDirection = forwardDirection;
        this.backwardDirection = forwardDirection.reverse();
    }
    
   /**
    * 論理方向を物理方向に変換する
    * @param direction 論理方向
    * @return 変換する物理方向
    */
    public PhysicalDirection toPhysicalDirection(LogicalDirection direction){
        switch(direction) {
        case FORWARD:
            return forwardDirection;
        case BACKWARD:
            return backwardDirection;
        }
        // A null direction throws a NullPointerException at the switch. The AssertionError covers
        // only a constant that has no case.
        throw new AssertionError();
    }
    
   /**
    * 物理方向を論理方向に変換する
    * @param direction 物理方向
    * @return 変換する論理方向
    */
    public LogicalDirection toLogicalDirection(PhysicalDirection direction) {
        if(direction == forwardDirection)
            return LogicalDirection.FORWARD;
        else if(direction == backwardDirection)
            return LogicalDirection.BACKWARD;
        else
            return null;
    }
    
   /**
    * 水平方向のページ送りかどうか。
    * @return 水平方向のページ送りかどうか。
    */
    public boolean isHorizontal() {
        return forwardDirection.isHorizontal;
    }
}
