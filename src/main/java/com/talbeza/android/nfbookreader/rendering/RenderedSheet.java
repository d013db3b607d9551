/*
 * Holds the outcome of rendering one sheet in final fields: its image, the inclusive range of page
 * numbers it covers, a preferred orientation, an optional scroll-sheet ID and a scale setting.
 * Callers fill the public fields of the mutable Builder and call build(), which copies them once
 * into the sheet.
 */
package com.talbeza.android.nfbookreader.rendering;

public final class RenderedSheet {

    /**
     * このシートの描画用ビットマップ<br>
     */
        public final SheetImage sheetImage;

    /**
     * このシートが担当する最初のPageのpageNo<br>
     */
    public final int minPageNo;

    /**
     * このシートが担当する最後のPageのpageNo<br>
     */
    public final int maxPageNo;

    public final int preferredOrientation;

    /**
     * このSheetがページ単位スクローラの場合はIDを格納します。
     * **/

    public final Object scrollSheetID;

        public final ScaleSetting scaleSetting;


        private RenderedSheet(Builder builder)    {
            // Only sheetImage is checked; the other Builder fields may stay at their defaults (0
            // or null). A build without an image fails here, rather than later in
            // isPoorerQualityThan or in code that draws the image.
            if(builder.sheetImage == null) throw new NullPointerException();
            sheetImage = builder.sheetImage;

            minPageNo = builder.minPageNo;
            maxPageNo = builder.maxPageNo;

            preferredOrientation = builder.preferredOrientation;

            scrollSheetID = builder.scrollSheetID;

            scaleSetting = builder.scaleSetting;
        }



    public static class Builder {
        public SheetImage   sheetImage;

        public int  minPageNo;

        public int  maxPageNo;

        public int  preferredOrientation;

        public Object scrollSheetID;

        public ScaleSetting scaleSetting;

        public RenderedSheet build()  {
            return new RenderedSheet(this);
        }
    }


    public boolean containsPageNo(int pageNo) {
        // Both bounds are inclusive: with minPageNo 4 and maxPageNo 5, pages 4 and 5 are contained
        // but 6 is not.
        return minPageNo <= pageNo && pageNo <= maxPageNo;
    }

    /**
     * 引数で指定されたRenderedSheetと比べて、このRenderedSheetの品質が劣る場合はtrueを返します。
     */
    public boolean isPoorerQualityThan(RenderedSheet sheet) {
        // A missing sheet never counts as better, so the comparison returns false.
        if (sheet == null) {
            return false;
        } else {
            // Compares the two images with ImageQuality's compareTo; a result below zero means
            // this image's quality ranks lower, so this sheet is the poorer one.
            return sheetImage.getImageQuality().compareTo(sheet.sheetImage.getImageQuality()) < 0;
        }
    }
}
