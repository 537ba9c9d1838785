/*
 * One process-wide static string, readable and writable from anywhere.
 */
package com.zalrerex.player.consts;

public class MainConsts {
	/**
	 * 正在观看的回放id，用于查找已下载的缩略图
	 */
	public static String PlayBackID;
}
