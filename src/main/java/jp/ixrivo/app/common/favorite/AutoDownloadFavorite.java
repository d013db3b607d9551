/*
 * Runs one DBFlow query that left-outer-joins an account's favorites with their auto-download
 * records and keeps only favorites whose autoDl column is 1. Each result row becomes an instance
 * of this query model, holding the series tag plus the product id, segment number and content type
 * of the joined download record. execQueryList is the entry point: it builds the statement through
 * getQuery and has DBFlow map the rows through AutoDownloadFavorite_QueryTable. A favorite with no
 * download record still yields a row, but its download-side columns come back as SQL NULL from the
 * outer join.
 */
package jp.ixrivo.app.common.favorite;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;
import com.raizlabs.android.dbflow.structure.BaseQueryModel;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.database.FavoriteDownloadsV2;
import jp.ixrivo.app.common.util.database.FavoriteDownloadsV2_Table;
import jp.ixrivo.app.common.util.database.FavoritesV2;
import jp.ixrivo.app.common.util.database.FavoritesV2_Table;

import timber.log.Timber;

public class AutoDownloadFavorite extends BaseQueryModel {
    
    /**
     * Read from the favorites side (alias F), so it is present on every row.
     */
    String seriesTagId;
    
    /**
     * Read from the download side (alias FD), so it is NULL when the favorite has no matching
     * download record.
     */
    String productId;
    
    /**
     * Segment number of the stored download record; FavoriteDownloadManager only acts on rows
     * where this is "000".
     */
    String segmentNo;
    
    int contentType;
    
    @Override
    public String toString() {
        // Only the tag and product id are printed, which is what the end-of-query log shows for
        // each row.
        return "{" +
                "seriesTagId='" + seriesTagId + '\'' +
                ", productId='" + productId + '\'' +
                '}';
    }
    
    /**
     * 自動DLが有効なお気に入りと、その自動DL情報を結合して取得するクエリを作成する
     *
     * @param accountId アカウントID
     * @return クエリ
     */
    private static Where<FavoritesV2> getQuery(String accountId) {
        // The column names are prefixed with the table aliases because both tables contain
        // seriesTagId and accountId, and an unprefixed name would be ambiguous.
        Property<String>  jfTagId = PropertyFactory.from(String.class, "F." + FavoritesV2_Table.seriesTagId);
        Property<String>  jfProductId = PropertyFactory.from(String.class, "FD." + FavoriteDownloadsV2_Table.productId);
        Property<String>  jfSegmentNo = PropertyFactory.from(String.class, "FD." + FavoriteDownloadsV2_Table.segmentNo);
        Property<Integer> jfContentType = PropertyFactory.from(Integer.class, "FD." + FavoriteDownloadsV2_Table.contentType);
        
        // The join matches on both account and series tag, so a download record attaches only to
        // the same account's favorite of the same series.
        SQLOperator[] leftOuterJoinCond = {
                PropertyFactory.from(String.class, "F." + FavoritesV2_Table.accountId)
                        .eq(PropertyFactory.from(String.class, "FD." + FavoritesV2_Table.accountId)),
                jfTagId.eq(PropertyFactory.from(String.class, "FD." + FavoritesV2_Table.seriesTagId))
        };
        
        // These filters apply to F after the join, so only this account's auto-DL favorites
        // appear, whether or not a download row was found.
        SQLOperator[] whereCond = {
                PropertyFactory.from(Integer.class, "F." + FavoritesV2_Table.autoDl).eq(1),
                PropertyFactory.from(String.class, "F." + FavoritesV2_Table.accountId).eq(accountId)
        };
        
        // The aliases "F" and "FD" given here must match the prefixes used in the properties
        // above.
        Where<FavoritesV2> wh = new Select(jfTagId, jfProductId, jfSegmentNo, jfContentType)
                .from(FavoritesV2.class).as("F")
                .join(FavoriteDownloadsV2.class, Join.JoinType.LEFT_OUTER).as("FD").on(leftOuterJoinCond)
                .where(whereCond)
                ;
        
        Timber.d("execQueryList: query: %s", wh.getQuery());
        
        return wh;
    }
    
    static List<AutoDownloadFavorite> execQueryList(String accountId) {
        // A null or empty account id returns a new empty list without touching the database.
        if (TextUtils.isEmpty(accountId)) {
            return new ArrayList<>();
        }
        
        Timber.d("start execQueryList");
        
        // The rows are mapped by the query adapter into AutoDownloadFavorite objects.
        List<AutoDownloadFavorite> results = getQuery(accountId).queryCustomList(AutoDownloadFavorite.class);
        
        // The size is logged as -1 when the query returned null instead of a list.
        Timber.d("end execQueryList -> (size=%d) %s",
                (results != null) ? results.size() : -1, results);
        
        return results;
    }
}
