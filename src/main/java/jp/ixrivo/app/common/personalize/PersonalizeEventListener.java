/*
 * Listener that PersonalizeEventHandler notifies when the stored personalization selection
 * changes.
 */
package jp.ixrivo.app.common.personalize;

public interface PersonalizeEventListener {

    void onDataChanged();
}
