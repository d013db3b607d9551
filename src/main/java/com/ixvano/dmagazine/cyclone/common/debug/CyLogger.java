/*
 * Writes debug messages through Timber, each prefixed with a fixed tag. The numeric overload
 * appends the value formatted with up to 60 fraction digits.
 */
package com.ixvano.dmagazine.cyclone.common.debug;

import java.text.DecimalFormat;

import timber.log.Timber;

//! @brief  ログ出力をまとめて行う処理
public final class CyLogger
{
    public static void	outputToLog(String message, double format_value)
    {
    	// 表示情報のフォーマットを行う。
    	final DecimalFormat format = new DecimalFormat();
    	// Allows up to 60 fraction digits so small values are not rounded away; for example,
    	// 0.000001 prints in full rather than as 0.
    	format.setMaximumFractionDigits(60);

    	// ログへ出力する。
    	outputToLog(message + ", " + format.format(format_value));
    }

    public static void	outputToLog(String message)
    {
		Timber.d(CyLogger.DEFAULT_TAG + message);
    }

	private static final String	DEFAULT_TAG	= "[cyc_log] ";
}
