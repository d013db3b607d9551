/*
 * Carries the content string to open as a final event field, with a toString that prints it in
 * quotes.
 */
package jp.ixrivo.app.core.identity.behavior;

public class LaunchViewerEvent {
    public final String openContent;

    public LaunchViewerEvent(final String openContent) {
        this.openContent = openContent;
    }

    @Override
    public String toString() {
        return "LaunchViewerEvent{" +
                "openContent='" + openContent + '\'' +
                '}';
    }
}
