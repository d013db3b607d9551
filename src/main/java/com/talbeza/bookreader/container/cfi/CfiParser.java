/*
 * Parses EPUB CFI paths and fragments into Step lists and offers string helpers for epubcfi(...)
 * values. Each static parse entry point wraps its input in a new parser, whose cursor mIndex only
 * moves forward through mSource as parseStep, parseInteger and parseAssertion consume text, so one
 * instance serves one call. parseBeginningStepsOfPath stops at the first '!' and returns the rest
 * unparsed, while parseStepsOfPath reads across '!' up to the end or a ':', '~' or '@'. The
 * remaining helpers work on whole strings with regular expressions: they split a range at
 * unescaped commas, remove the assertion before the first '!' and derive a spine index.
 */
package com.talbeza.bookreader.container.cfi;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CFI (epubcfi) のパーサです。
 * CFI の形式は
 *  epubcfi({path})
 *  epubcfi({path},{range-1},{range-2})
 * になります。
 * {path}部は /{整数}[アサーション] の形式のステップの並びで、間接参照は ! で区切ります。
 * 最後のステップ以外のインデックスは偶数である必要があります。
 *  ex. epubcfi(/6/8/4/84/6/2!/12) -> ok
 *  ex. epubcfi(/6/8/4/84/6/3!/12) -> ng
 *
 * [ ](囲い)内で ^の後に続く1文字は、そのまま文字列に含めることに注意してください。
 */

public final class CfiParser {
    public final static String FRAGMENT_PREFIX = "epubcfi(";

    public final static String FRAGMENT_SUFFIX = ")";

    // この正規表現は``[xxxxxxxxxxxx]!``にマッチします
    private static final Pattern XML_ID_ASSERTION_PATTERN =
            Pattern.compile("\\[(\\^.|[^\\^\\[\\]])*?]!"); // ^[を考慮した正規表現

    // ^によるエスケープ、[ ]による囲い、またはカンマにマッチします。
    // エスケープと囲いの場合は capture group 1 にマッチし、区切り文字のカンマの場合は group 1 が null になります
    private static final Pattern EPUB_CFI_DELIMITER_PATTERN =
            Pattern.compile("(\\^.|\\[(?:\\^.|[^\\^])*?\\])|,");


    /**
     * Requires "epubcfi(/6/" then an even number without a leading zero and then a non-digit, so
     * "epubcfi(/6/3!/4)" and a string ending right after the number do not match.
     */
    private static final Pattern SPINE_NODE_STEP_PATTERN =
        Pattern.compile("^epubcfi\\(/6/([2468]|[1-9]\\d*[02468])\\D");

    private final String mSource;
    private int mIndex;

    private CfiParser(String source) {
        mSource = Objects.requireNonNull(source);
        mIndex = 0;
    }

    /*
     * 最初の「!」の前にあるステップ列をパースし、「!」以降の残り文字列と合わせて返します。
     */
    private StepsAndRemainder parseBeginningStepsOfPath() throws CfiSyntaxException {
        // 「!」が出てくるまでがpathになります
        List<Step> stepList = parseStepsUntilExclamation();
        // The step list comes back with the cursor on '!', so this moves past it. For
        // "/6/4[chap01]!/4/2" the steps are 6 and 4 (assertion "chap01") and the remainder is
        // "/4/2".
        ++mIndex; // 「!」をスキップします。
        String remainder = mSource.substring(mIndex);
        return new StepsAndRemainder(stepList, remainder);
    }

    /**
     * Collects steps until the cursor reaches '!', throwing when the input ends first or when '!'
     * comes before any step; step indexes are not checked for parity here.
     */
    private List<Step> parseStepsUntilExclamation() throws CfiSyntaxException {
        List<Step> stepList = new ArrayList<>();
        for (;;) {
            if (mSource.length() <= mIndex) {
                // 末尾まで「!」が見つかりませんでしたのでエラーとします。
                throw new CfiSyntaxException();
            } else if (mSource.charAt(mIndex) == '!') {
                if (stepList.isEmpty()) {
                    // 長さ0のリストは不正です
                    throw new CfiSyntaxException();
                }
                return stepList;
            } else {
                stepList.add(parseStep());
            }
        }
    }

    /**
     * Reads steps up to the end or a ':', '~' or '@', which is left unconsumed, and skips a '!'
     * before a step so indirections join one list. "/6/3!/12" throws because the odd 3 is not
     * last, while "/6/4!/3" is accepted.
     */
    private List<Step> parseStepsOfPath() throws CfiSyntaxException {
        List<Step> stepList = new ArrayList<>();
        for (;;) {
            if (mSource.length() < mIndex) {
                // たぶんないはず
                throw new CfiSyntaxException();
            } else if (mSource.length() == mIndex || isTerminusPrefix(mSource.charAt(mIndex))) {
                if (stepList.isEmpty()) {
                    // 長さ0のリストは不正
                    throw new CfiSyntaxException();
                }
                int stepIndex = 0;
                // 奇数のインデックスは最後のステップにのみ許される
                for (Step step : stepList) {
                    if (step.index % 2 != 0 && stepIndex < stepList.size() - 1) {
                        throw new CfiSyntaxException();
                    }
                    ++stepIndex;
                }
                return stepList;
            } else {
                if (mSource.charAt(mIndex) == '!') {
                    ++mIndex;
                }
                stepList.add(parseStep());
            }
        }
    }

    private Step parseStep() throws CfiSyntaxException {
        // A step must begin with '/', so input such as "6/4" fails here.
        if (mSource.length() <= mIndex || mSource.charAt(mIndex) != '/') {
            throw new CfiSyntaxException();
        }
        ++mIndex;
        int nodeIndex = parseInteger();
        String bracketedAssertion = null;
        // The assertion is optional; when '[' is present, parseAssertion stops before ']', and the
        // step is rejected unless that ']' follows.
        if (mIndex < mSource.length() && mSource.charAt(mIndex) == '[') {
            ++mIndex;
            bracketedAssertion = parseAssertion();
            if (mIndex < mSource.length() && mSource.charAt(mIndex) == ']') {
                ++mIndex;
            } else {
                throw new CfiSyntaxException();
            }
        }
        return new Step(nodeIndex, bracketedAssertion);
    }

    private boolean isDigit(char ch) {
        return '0' <= ch && ch <= '9';
    }

    /**
     * An empty digit run, as in "/[x]", or a number beyond int range makes Integer.parseInt throw,
     * which is rethrown as CfiSyntaxException.
     */
    private int parseInteger() throws CfiSyntaxException {
        int firstIndex = mIndex;
        while (mIndex < mSource.length() && isDigit(mSource.charAt(mIndex))) {
            ++mIndex;
        }
        try {
            return Integer.parseInt(mSource.substring(firstIndex, mIndex));
        } catch (NumberFormatException e) {
            throw new CfiSyntaxException(e);
        }
    }

    /**
     * Collects text up to an unescaped ']'; '^' makes the next character literal, so "a^]b]"
     * yields "a]b", and a '^' at the end of input throws.
     */
    private String parseAssertion() throws CfiSyntaxException {
        StringBuilder sb = new StringBuilder();
        while (mIndex < mSource.length() && mSource.charAt(mIndex) != ']') {
            if (mSource.charAt(mIndex) == '^') {
                // 向こう1字リテラル
                ++mIndex;
                if (mSource.length() <= mIndex) {
                    throw new CfiSyntaxException();
                }

            }
            sb.append(mSource.charAt(mIndex));
            ++mIndex;
        }
        return sb.toString();
    }

    private boolean isTerminusPrefix(char ch) {
        return ch == ':' || ch == '~' || ch == '@';
    }

    // 渡された文字列が epubcfi(xxxxxxxxxxxxx)を表していると判断したとき、
    // xxxxxxxxxxxxxのみを抽出し、そのステップをパースします。そしてそのステップと残り文字列を返します。
    // 入力チェックは先頭の"epubcfi("と終了の")"だけ行います。
    public static StepsAndRemainder parseBeginningStepsOfFragment(String fragment) throws CfiSyntaxException {
        if (!isEpubCfi(fragment)) {
            throw new CfiSyntaxException();
        }
        // Only the prefix and suffix were checked before being cut off, so "epubcfi(/6/4!/2)" is
        // parsed as "/6/4!/2".
        return parseBeginningStepsOfPath(fragment.substring(FRAGMENT_PREFIX.length(), fragment.length() - FRAGMENT_SUFFIX.length()));
    }

    public static StepsAndRemainder parseBeginningStepsOfPath(String path) throws CfiSyntaxException {
        return new CfiParser(path).parseBeginningStepsOfPath();
    }

    public static List<Step> parseStepsOfPath(String path) throws CfiSyntaxException {
        return new CfiParser(path).parseStepsOfPath();
    }

    /**
     * [ ] ( ) , ; ^ の前に^を追加してエスケープします。
     *  ex. [a,b] -> ^[a^,b^]
     *
     * @param text エスケープしたい文字列です。
     * @return エスケープを実行した文字列
     */
    public static String escape(String text) {
        // One regex replacement prefixes each listed character with '^'; in the replacement "^$1"
        // only $ is special, so '^' is written literally.
        return text.replaceAll("([\\[\\],;^\\(\\)])","^$1");
    }

    /**
     * 入力された文字列がcfirange表記のcfiか否かを判定します
     *  cfirange表記
     *  epubcfi(/6/8[dhat125],/asf[adgg9-23_asfbbc]20,/2[furi])
     *  cfi表記
     *  epubcfi(/6/8[dhat125]/asf[adgg9-23_asfbbc!]20!/2[furi])
     * @param cfi 判定したいCFI
     * @return cfirange表現ならtrue,そうでないならfalse
     */
    public static boolean hasRange(String cfi){
        // Exactly three parts are required, so text with more commas outside brackets and escapes
        // is not treated as a range.
        ArrayList<String> splitted = splitCfiRange(cfi);
        return splitted.size() == 3;
    }

    /**
     * epubcfi(...) の中身を、^によるエスケープや[ ]による囲いの外にあるカンマで分割します。
     *
     * @param cfi 表記CFI(エスケープ後の文字列を想定）
     * @return 分割した文字列のリスト。epubcfiでない場合は空のリスト
     */
    public static ArrayList<String> splitCfiRange(String cfi) {
        ArrayList<String> range = new ArrayList<>();
        if (!isEpubCfi(cfi)) {
            return range;
        }
        String rawCfi = cfi.substring(FRAGMENT_PREFIX.length(), cfi.length() - FRAGMENT_SUFFIX.length());
        Matcher m = EPUB_CFI_DELIMITER_PATTERN.matcher(rawCfi);

        // unchecked marks the start of text not yet copied; escapes and bracketed parts are copied
        // through their end so commas inside them stay, and each bare comma closes one part.
        // "epubcfi(/6/4!/4,/2,/8)" gives "/6/4!/4", "/2" and "/8", while "epubcfi(/6/4[a,b]!/2)"
        // gives one part.
        int unchecked = 0;
        StringBuilder cfiBuilder = new StringBuilder();
        while (m.find()) {
            if (m.group(1) != null) {
                // エスケープまたは囲いにマッチした場合はそのまま含める
                cfiBuilder.append(rawCfi.substring(unchecked, m.end()));
            } else {
                cfiBuilder.append(rawCfi.substring(unchecked, m.start()));
                range.add(cfiBuilder.toString());
                cfiBuilder.setLength(0);
            }
            unchecked = m.end();
        }
        if (unchecked < rawCfi.length()) {
            cfiBuilder.append(rawCfi.substring(unchecked));
        }
        // An empty last part is dropped, so a trailing comma adds no element, while an empty
        // middle part from ",," is kept.
        if (cfiBuilder.length() > 0) {
            range.add(cfiBuilder.toString());
        }
        return range;
    }

    /**
     * epubcfi(/6/n...) の n から0始まりのスパインインデックスを計算して返します。
     * @param cfiNumbering 生のCFI文字列(非エスケープ)
     * @return スパインインデックス。epubcfi(/6/{偶数}で始まらない場合は-1
     * ex. "epubcfi(/6/2!/4)" -> 0
     * ex. "epubcfi(/6/22[oai]!/4)" -> 10
     */
    public static int getSpineIndex(String cfiNumbering) {
        Matcher m = SPINE_NODE_STEP_PATTERN.matcher(cfiNumbering);
        if (!m.find()) {
            return -1;
        }
        String rawStepIndex = m.group(1);
        if (rawStepIndex == null) {
            return -1;
        }
        int stepIndex = Integer.parseInt(rawStepIndex);
        // stepIndexは必ず偶数なので、 6/2 -> 0, 6/18 -> 8のように
        // n -> n / 2 - 1のような変換で0始まりのインデックスを求めることができる
        return stepIndex / 2 - 1;
    }

    /**
     * 入力された文字列をepubcfiとみなすべきか否かを判定します。
     * @param fragmentCandidate 判定したい文字列
     * @return epubcfiの式とみなすならtrue , そうでないならfalse
     */
    public static boolean isEpubCfi(String fragmentCandidate) {
        return fragmentCandidate.startsWith(FRAGMENT_PREFIX) && fragmentCandidate.endsWith(FRAGMENT_SUFFIX);
    }

    /**
     * 最初の「!」の直前にある[ ]のアサーションを削除します。
     * @param cfi アサーション付きでもよいCFI
     * @return アサーションが取り除かれたもの。epubcfiでない場合はそのまま返します
     * ex. epubcfi(/6/4[chap01]!/4/2) -> epubcfi(/6/4!/4/2)
     */
    public static String removeAssertion(String cfi) {
        if (!isEpubCfi(cfi)) {
            return cfi;
        }
        // The pattern cannot span an unescaped ']', so only a bracket directly followed by '!' is
        // removed: in "epubcfi(/6/4[x]/2[y]!/4)" the "[x]" stays and the "[y]" goes.
        Matcher m = XML_ID_ASSERTION_PATTERN.matcher(cfi);
        return m.replaceFirst("!");
    }

    /**
     * cfirange表記のCFIを、始点と終点の共通部分が最後の"/"の直前までとなるように並べ替えます。
     *
     * @param cfi cfirange表記のCFI
     * @return 並べ替えたcfirange表記のCFI。cfirange表記でない場合はそのまま返します
     */
    public static String rearrangeCfiRange(String cfi) {
        ArrayList<String> range = CfiParser.splitCfiRange(cfi);
        if (range.size() != 3) {
            // サイズが3ではない場合そのまま返す
            return cfi;
        }
        // Both endpoints are rebuilt in full by prefixing the shared part, so the new split does
        // not depend on where the input placed its first comma.
        String cfi1 = range.get(0) + range.get(1);
        String cfi2 = range.get(0) + range.get(2);
        int sameEnd = 0;
        int minCfiLength = Math.min(cfi1.length(), cfi2.length());
        for (int i = 0; i < minCfiLength; ++i) {
            if (cfi1.charAt(i) != cfi2.charAt(i)) {
                break;
            }
            // sameEnd keeps the last '/' inside the common prefix, so the split falls before a
            // whole step: "epubcfi(/6/4!/4,/10,/12)" shares "/6/4!/4/1" but stays split before
            // "/10", and "epubcfi(/6/4!,/4/10/2,/4/10/4)" becomes "epubcfi(/6/4!/4/10,/2,/4)".
            if (cfi1.charAt(i) == '/') { // 共通部分の最後の/の位置
                sameEnd = i;
            }
        }
        return CfiParser.FRAGMENT_PREFIX + cfi1.substring(0, sameEnd) + "," + cfi1.substring(sameEnd) + "," + cfi2.substring(sameEnd) + CfiParser.FRAGMENT_SUFFIX;
    }
}
