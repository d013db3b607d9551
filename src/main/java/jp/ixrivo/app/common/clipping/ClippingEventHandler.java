/*
 * Singleton DatabaseEventHandler whose static eventBuilder starts an event keyed by the
 * ClippingsV2 table name, as FlowManager returns it, with every backtick removed.
 */
package jp.ixrivo.app.common.clipping;

import com.raizlabs.android.dbflow.config.FlowManager;

import jp.ixrivo.app.common.util.DatabaseEventHandler;
import jp.ixrivo.app.common.util.database.ClippingsV2;

public class ClippingEventHandler extends DatabaseEventHandler {
    private static ClippingEventHandler sInstance = new ClippingEventHandler();

    private ClippingEventHandler() {
    }

    public static ClippingEventHandler getInstance() {
        return sInstance;
    }

    public static EventBuilder eventBuilder() {
        return sInstance.eventBuilder(FlowManager.getTableName(ClippingsV2.class).replace("`", ""));
    }
}
