/*
 * Contract for an object that attaches a spread by index, binds itself as a texture, reports to a
 * listener and can be destroyed.
 */
package jp.welvimex.android.mars.core;

interface Compositor {

	void attachSpread(int spreadIndex);

	void bindAsTexture();

	void destroy();

	void setListener(CompositorListener listener);

}
