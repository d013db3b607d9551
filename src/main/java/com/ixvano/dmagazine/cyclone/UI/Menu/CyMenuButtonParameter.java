/*
 * Holds one menu entry: its identifier, enabled flag and a title split into up to two lines. The
 * second constructor splits on "\n", or on "\r" when that gives fewer than two parts. Missing
 * titles become a single space, and an empty second line becomes null.
 */
package com.ixvano.dmagazine.cyclone.UI.Menu;

import com.ixvano.dmagazine.cyclone.common.util.CyString;

//------------------------------------------------------------
/*!
 *  メニューボタンパラメータ
 */
//------------------------------------------------------------
public class CyMenuButtonParameter
{
    private final String DEFAULT_TITLE = " ";

    public final int mIdentifier;
    public final String mTitle;
    public final String mTitle2;
    public final boolean mIsEnable;

    //------------------------------------------------------------
    /*!
     *  コンストラクタ
     */
    //------------------------------------------------------------
    public CyMenuButtonParameter()
    {
        // An id of -1 matches no real entry in isSameId.
        mIdentifier = -1;
        mTitle = DEFAULT_TITLE;
        mTitle2 = null;
        mIsEnable = true;
    }

    //------------------------------------------------------------
    /*!
     *  コンストラクタ
     */
    //------------------------------------------------------------
    public CyMenuButtonParameter(int identifier, String tite, boolean isEnable)
    {
        mIdentifier = identifier;
        mIsEnable = isEnable;
        if(CyString.isNullOrEmpty(tite)) {
            mTitle = DEFAULT_TITLE;
            mTitle2 = null;
            return;
        }

        // For example, "Books\nNew" gives "Books" and "New"; any parts after the second are
        // ignored.
        String[] titles = tite.split("\n");

        if (titles == null) {
            titles = tite.split("\r");
        } else if (titles.length < 2) {
            titles = tite.split("\r");
        }
        String tmp;

        if (titles == null) {
            mTitle = DEFAULT_TITLE;
            mTitle2 = null;
        } else {
            if (titles.length > 0) {
                tmp = titles[0];
                tmp = CyString.removeNewLineCode(tmp);
                mTitle = tmp;
            } else {
                mTitle = DEFAULT_TITLE;
            }
            if (titles.length > 1) {
                tmp = titles[1];
                tmp = CyString.removeNewLineCode(tmp);
                // A second line left empty after cleaning counts as none, so the button shows one
                // line.
                if (tmp != null && tmp.length() <= 0) {

                    tmp = null;
                }
                mTitle2 = tmp;
            } else {
                mTitle2 = null;
            }
        }
    }

    public boolean isSameId(int identifier) {
        return identifier == mIdentifier ;
    }
}
