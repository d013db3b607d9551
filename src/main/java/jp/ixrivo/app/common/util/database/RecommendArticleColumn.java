/*
 * Holds the recommended-article fields shared by RecommendArticle and RecommendArticleTemp, which
 * extend it and inherit save and delete from BaseModel.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * おすすめ記事テーブル
 *
 */
public abstract class RecommendArticleColumn extends BaseModel {

    public String productSegmentId;

    public String indexId;

    public String productId;

    public String keyString;

    public String tagId;

    public int pageOrder;

    public int duration;

    public Date dateTime;

    public boolean isDownloaded;

    public String rsv1;

    public String rsv2;

    public String rsv3;
}
