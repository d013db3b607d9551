/*
 * Content filter that passes content whose genre matches a fixed list of genre identifiers, by
 * asking CyContent.isComicGenre with that list; the tag is ignored.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilter;

public class CyContentGenreFilterOfComic implements CyContentFilter {

    /**
     * Identifiers handed as a whole to isComicGenre, where the matching rule lives; static, so
     * every instance shares the same list.
     */
    private static String[] sComicIDList = {
            "69fb3fe568304bc564a4d612d4ecb9cf79a78317f722e0280866ed6b8cc337ac",
            "5900a1d85c42cd457d0331d53d960f7e19ab9c71d82a35e090db06c58eb314f9",
            "a58a50dc432b8a7b735143ebd4ddd070143bf1b78f7341d111e708fcae380843",
            "2faf1b4028067c9335ae6d9115359403170842dd23069d4c74feab4048c7c2dd",
            "abe5e85c304b0d067cbaa1b70719049a699be1be396d3f1242d62ae0c081de11",
            "efdfe02887b12a679d9de080c5567d4906a80f917171d0b7e4a2a6a885275e2f",
    };

    /**
     * CyコンテンツフィルターForジャンル：ジャンルが「コミックジャンル」かどうか判定
     *
     * @param content : コンテンツ
     * @param tag     : コンテンツに対応するタグ
     * @return ジャンルが「コミックジャンル」かどうか
     */
    @Override
    public boolean isSatisfied(CyContent content, CyTag tag) {
        // isComicGenre returns a number rather than a boolean; only the value 1 passes, and any
        // other result is rejected.
        return content.isComicGenre(sComicIDList) == 1;
    }
}
