/*
 * Maps between reading direction and on-screen direction.
 */
package com.talbeza.bookreader;

import com.talbeza.bookreader.container.PageProgressionDirection;

/**
 * ページの移動方向（本文方向での進む・戻る）を物理的な上下左右方向に変換するために使うクラス。
 */
public enum PhysicalDirection
{
	UP, DOWN, LEFT, RIGHT;

	public boolean isForward(PageProgressionDirection direction)
	{
		// In left-to-right books only RIGHT is forward. In any other progression everything except
		// RIGHT counts as forward, UP and DOWN included.
		return (this == PhysicalDirection.RIGHT)
				== (direction == PageProgressionDirection.LEFT_TO_RIGHT);
	}

	public static PhysicalDirection convertToPhysicalDirection(
			boolean setToForward, PageProgressionDirection progressionDirection)
	{
		boolean isLeftToRight = progressionDirection == PageProgressionDirection.LEFT_TO_RIGHT;
		// Yields only RIGHT or LEFT: RIGHT for forward in left-to-right books or backward
		// otherwise.
		return (setToForward == isLeftToRight) ?
			PhysicalDirection.RIGHT : PhysicalDirection.LEFT;
	}
}
