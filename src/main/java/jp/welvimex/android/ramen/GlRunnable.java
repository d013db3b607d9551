/*
 * Unit of work that is given a GL10 interface when it runs.
 */
package jp.welvimex.android.ramen;

import javax.microedition.khronos.opengles.GL10;

public interface GlRunnable {
	void run(GL10 gl);
}
