/*
 * Holds a named personalize setting and its list of magazine genres, which the JSON mapper sets
 * through protected setters and callers read through a read-only list.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.Collections;
import java.util.List;

public class JsonQualifiedInfoPersonalizeSetting {

    public static final String FIELD_IDS = "ids";
    public static final String FIELD_NAME = "name";

    /**
     * ジャンル一覧
     */
    protected List<JsonQualifiedInfoMagazineGenre> mIds = null;

    protected String mName = null;

    public JsonQualifiedInfoPersonalizeSetting() {

    }

    /**
     * The copy holds the source's list through a read-only view rather than a new list, so later
     * changes to that underlying list show through both objects.
     */
    public JsonQualifiedInfoPersonalizeSetting(JsonQualifiedInfoPersonalizeSetting setting) {
        this.mName = setting.getName();
        this.mIds = setting.getIds();
    }

    public String getName() {
        return mName;
    }

    protected void setName(String name) {
        this.mName = name;
    }

    public List<JsonQualifiedInfoMagazineGenre> getIds() {
        if (mIds == null) {
            return null;
        }
        return Collections.unmodifiableList(mIds);
    }

    protected void setIds(List<JsonQualifiedInfoMagazineGenre> ids) {
        this.mIds = ids;
    }
}
