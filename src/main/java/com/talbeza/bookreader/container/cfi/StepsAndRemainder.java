/*
 * Pairs a parsed step list with the text left unparsed after it, as CfiParser returns them; the
 * constructor throws on a null list or remainder.
 */
package com.talbeza.bookreader.container.cfi;

import java.util.List;
import java.util.Objects;

/**
 * パースしたステップ列と、その後に続く未パースの残り文字列。
 */
public final class StepsAndRemainder {
	public final List<Step> steps;
	public final String remainder;

	public StepsAndRemainder(List<Step> steps, String remainder) {
		this.steps = Objects.requireNonNull(steps);
		this.remainder = Objects.requireNonNull(remainder);
	}
}
