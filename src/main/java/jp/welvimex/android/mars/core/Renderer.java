/*
 * Callbacks for a renderer bound to a GraphicsContext: attach, attempt to render, render and
 * detach.
 */
package jp.welvimex.android.mars.core;

interface Renderer {

	void onAttach(GraphicsContext graphicsContext);

	RenderingSignal onAttemptToRender();

	void onRender();

	void onDetach();
}
