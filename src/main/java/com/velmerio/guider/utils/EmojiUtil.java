/*
 * Scans a string one code point at a time and reports whether any code point falls in the emoji
 * and symbol ranges listed in isEmojiCharacter.
 */
package com.velmerio.guider.utils;

/**
 * 表情符号判断
 */
public class EmojiUtil {

	private EmojiUtil() {
	}

	/**
	 * 是否含有表情符号（emoji等输入法中的特殊符号）
	 */
	public static boolean containsEmoji(String source) {
		// A null string holds no emoji.
		if (source == null) {
			return false;
		}
		int i = 0;
		while (i < source.length()) {
			int codePoint = source.codePointAt(i);
			if (isEmojiCharacter(codePoint)) {
				return true;
			}
			// Advancing by charCount steps over both halves of a surrogate pair: for U+1F600,
			// codePointAt returns the full value and i moves by 2, so the low surrogate is never
			// tested on its own.
			i += Character.charCount(codePoint);
		}
		return false;
	}

	private static boolean isEmojiCharacter(int codePoint) {
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) // 表情、图形符号、国旗等
				|| (codePoint >= 0xE0020 && codePoint <= 0xE007F) // 标签字符（旗帜序列）
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号、装饰符号
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // 杂项符号和箭头（⭐⬆等）
				|| (codePoint >= 0x2300 && codePoint <= 0x23FF) // 杂项技术符号（⌚⏰等）
				|| (codePoint >= 0xFE00 && codePoint <= 0xFE0F) // 变体选择符
				|| codePoint == 0x200D // 零宽连接符
				|| codePoint == 0x20E3 // 组合用键帽
				|| codePoint == 0x3030 || codePoint == 0x303D || codePoint == 0x3297 || codePoint == 0x3299;
	}
}
