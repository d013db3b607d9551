/*
 * Describes the favorite list call to the ServerJsonRequest base. It supplies the URL from
 * ServerManager, the request object built in the constructor, and JsonResponse as the class the
 * reply is mapped into. The nested JsonRequest and JsonResponse classes are plain field holders
 * whose JSON member names are fixed by their mapper classes.
 */
package jp.ixrivo.app.common.favorite;

import android.text.TextUtils;

import java.util.List;

import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.ServerJsonRequest;

public class GetFavoriteListRequest extends ServerJsonRequest<GetFavoriteListRequest.JsonResponse>
{
    /**
     * Five-digit codes are held as strings, so their leading zeros survive, which an int would
     * lose.
     */
    public static final String RES_OK = "03000";
    public static final String RES_NO_UPDATE = "03001";
    public static final String RES_SERVER_MAINTENANCE = "03003";
    public static final String RES_SERVER_ERROR = "53000";
    public static final String RES_INVALID_PARAMETER = "43000";

    public static class JsonRequest
    {
        public String accountId;
        public String lastUpdateDate;
        public String servicePlanId;
    }

    public static class JsonResponse
    {
        public static class Content
        {
            public String contentId;
            public String desc1;
            public String desc2;
            public String epubType;
            public boolean latest;
            public String magazineName;
            public String magazineNameSort;
            public String name;
            public String nameSort;
            public int sizeI;
            public int sizeP;
            public String startDate;
            public String stopDate;
            public int version;
        }

        public static class Magazine
        {
            /**
             * Each entry is a whole Content object read from the contents_id_list member.
             */
            public List<Content> contentsIdList;
            public String magazineId;
        }

        public String lastUpdateDate;
        public List<Magazine> magazineList;
        public String result;
    }

    private JsonRequest mJsonRequest;

    public GetFavoriteListRequest(final String accountId, final String servicePlanId, String lastUpdateDate)
    {
        mJsonRequest = new JsonRequest();

        // Account and plan ids are stored as given; a null one is left out by the JsonRequest
        // mapper when it writes.
        mJsonRequest.accountId = accountId;
        mJsonRequest.servicePlanId = servicePlanId;

        // An empty or null date leaves lastUpdateDate null, so the JsonRequest mapper omits
        // last_update_date entirely instead of writing an empty string.
        if (!TextUtils.isEmpty(lastUpdateDate)) {
            mJsonRequest.lastUpdateDate = lastUpdateDate;
        }
    }

    @Override
    protected String getUrl()
    {
        // The URL is read from the ServerManager singleton each time the base class asks for it,
        // not cached here.
        return ServerManager.getInstance().getUrlForGetFavoriteList();
    }

    @Override
    protected Object getJsonRequest()
    {
        return mJsonRequest;
    }

    @Override
    protected Class<JsonResponse> getJsonResponseClass()
    {
        return JsonResponse.class;
    }
}
