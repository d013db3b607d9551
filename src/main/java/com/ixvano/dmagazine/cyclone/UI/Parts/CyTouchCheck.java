/*
 * Tests whether a touch point lies strictly inside a stored rectangle, and refuses every hit after
 * onFinal or while _canTouch is false.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

public class CyTouchCheck {

	public boolean _canTouch = true;

	private boolean _isRelease = false;
	private float _hitTestX = 0.0f;
	private float _hitTestY = 0.0f;
	private float _hitTestW = 0.0f;
	private float _hitTestH = 0.0f;

	public void setHitTestRect(float x, float y, float w, float h) {
		_hitTestX = x;
		_hitTestY = y;
		_hitTestW = w;
		_hitTestH = h;
	}

	public boolean isCollisionWhenHitTest(float hitX, float hitY) {

		if (_isRelease == true || _canTouch == false) {
			return false;
		}

		// Edges do not count: with x at 10 and width 20, only points strictly between 10 and 30
		// hit.
		return hitX > _hitTestX && hitX < _hitTestX + _hitTestW
				&& hitY > _hitTestY && hitY < _hitTestY + _hitTestH;
	}

	public void onFinal() {
		_isRelease = true;
	}
}
