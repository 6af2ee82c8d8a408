/*
 * Static lookup tables that pair smiley drawable ids with the text codes that stand for them.
 * smileyThumbs and smileyCodes are parallel arrays of 56, where index i holds smiley_thumb number
 * i + 1 and its code; for example, index 0 is smiley_thumb01 and (smile/). The Tail and Last
 * arrays repeat indices 23 to 45 and 46 to 55 of the full set, each followed by a delete image and
 * a delete code. customEmojiNames holds 16 resource names rather than ids.
 */
package com.syvitia.android.linkmessenger.global;

import com.syvitia.android.linkmessenger.R;

/**
 * Every array here is public, static and not final, so any caller can replace or change it. Each
 * image array must stay the same length and order as its code array, or images and codes fall out
 * of step.
 */
public final class SmileyData {

	// 表情图片资源
	public static int[] smileyThumbs = new int[]{
			R.drawable.smiley_thumb01,R.drawable.smiley_thumb02,
			R.drawable.smiley_thumb03,R.drawable.smiley_thumb04,
			R.drawable.smiley_thumb05,R.drawable.smiley_thumb06,
			R.drawable.smiley_thumb07,R.drawable.smiley_thumb08,
			R.drawable.smiley_thumb09,R.drawable.smiley_thumb10,
			R.drawable.smiley_thumb11,R.drawable.smiley_thumb12,
			R.drawable.smiley_thumb13,R.drawable.smiley_thumb14,
			R.drawable.smiley_thumb15,R.drawable.smiley_thumb16,
			R.drawable.smiley_thumb17,R.drawable.smiley_thumb18,
			R.drawable.smiley_thumb19,R.drawable.smiley_thumb20,
			R.drawable.smiley_thumb21,R.drawable.smiley_thumb22,
			R.drawable.smiley_thumb23,R.drawable.smiley_thumb24,
			R.drawable.smiley_thumb25,R.drawable.smiley_thumb26,
			R.drawable.smiley_thumb27,R.drawable.smiley_thumb28,
			R.drawable.smiley_thumb29,R.drawable.smiley_thumb30,
			R.drawable.smiley_thumb31,R.drawable.smiley_thumb32,
			R.drawable.smiley_thumb33,R.drawable.smiley_thumb34,
			R.drawable.smiley_thumb35,R.drawable.smiley_thumb36,
			R.drawable.smiley_thumb37,R.drawable.smiley_thumb38,
			R.drawable.smiley_thumb39,R.drawable.smiley_thumb40,
			R.drawable.smiley_thumb41,R.drawable.smiley_thumb42,
			R.drawable.smiley_thumb43,R.drawable.smiley_thumb44,
			R.drawable.smiley_thumb45,R.drawable.smiley_thumb46,
			R.drawable.smiley_thumb47,R.drawable.smiley_thumb48,
			R.drawable.smiley_thumb49,R.drawable.smiley_thumb50,
			R.drawable.smiley_thumb51,R.drawable.smiley_thumb52,
			R.drawable.smiley_thumb53,R.drawable.smiley_thumb54,
			R.drawable.smiley_thumb55,R.drawable.smiley_thumb56
	};

	// 表情图标对应的字符串 56个
	public static String[] smileyCodes = { "(smile/)", "(blush/)", "(flirt/)",
			"(silly/)", "(grin/)", "(excited/)", "(clap/)", "(pout/)",
			"(giggle/)", "(snicker/)", "(cool/)", "(wow/)", "(confused/)",
			"(dizzy/)", "(panic/)", "(awk/)", "(drool/)", "(sweat/)",
			"(rage/)", "(yell/)", "(tantrum/)", "(cry/)", "(tear/)",
			"(cute/)", "(beg/)", "(angry/)", "(shh/)", "(sick/)", "(whine/)",
			"(sleep/)", "(wave/)", "(frown/)", "(pet/)", "(party/)",
			"(sigh/)", "(good/)", "(bad/)", "(shake/)", "(come/)",
			"(peace/)", "(ok/)", "(no/)", "(hug/)", "(jump/)", "(salute/)",
			"(kiss/)", "(cheers/)", "(poo/)", "(heart/)", "(heartbreak/)",
			"(cake/)", "(rose/)", "(cat/)", "(doubt/)", "(angel/)",
			"(devil/)" };

	// 表情图片资源
	public static int[] smileyThumbsTail = new int[]{
			R.drawable.smiley_thumb24,R.drawable.smiley_thumb25,
			R.drawable.smiley_thumb26,R.drawable.smiley_thumb27,
			R.drawable.smiley_thumb28,R.drawable.smiley_thumb29,
			R.drawable.smiley_thumb30,R.drawable.smiley_thumb31,
			R.drawable.smiley_thumb32,R.drawable.smiley_thumb33,
			R.drawable.smiley_thumb34,R.drawable.smiley_thumb35,
			R.drawable.smiley_thumb36,R.drawable.smiley_thumb37,
			R.drawable.smiley_thumb38,R.drawable.smiley_thumb39,
			R.drawable.smiley_thumb40,R.drawable.smiley_thumb41,
			R.drawable.smiley_thumb42,R.drawable.smiley_thumb43,
			R.drawable.smiley_thumb44,R.drawable.smiley_thumb45,
			R.drawable.smiley_thumb46, R.drawable.del_btn_nor
	};

	/**
	 * smileyCodesTail[k] matches smileyThumbsTail[k]. k = 0 gives smiley_thumb24 and (cute/),
	 * which is index 23 of the full set, and k = 23 pairs del_btn_nor with (delete2), making 24
	 * entries in all.
	 */
	public static String[] smileyCodesTail = { "(cute/)", "(beg/)", "(angry/)",
			"(shh/)", "(sick/)", "(whine/)", "(sleep/)", "(wave/)",
			"(frown/)", "(pet/)", "(party/)", "(sigh/)", "(good/)", "(bad/)",
			"(shake/)", "(come/)", "(peace/)", "(ok/)", "(no/)", "(hug/)",
			"(jump/)", "(salute/)", "(kiss/)" ,"(delete2)"};

	// 表情图片资源
	public static int[] smileyThumbsLast = new int[]{
			R.drawable.smiley_thumb47,R.drawable.smiley_thumb48,
			R.drawable.smiley_thumb49,R.drawable.smiley_thumb50,
			R.drawable.smiley_thumb51,R.drawable.smiley_thumb52,
			R.drawable.smiley_thumb53,R.drawable.smiley_thumb54,
			R.drawable.smiley_thumb55,R.drawable.smiley_thumb56,
            R.drawable.del_btn_nor
	};

	/**
	 * smileyCodesLast[k] matches smileyThumbsLast[k]. k = 0 gives smiley_thumb47 and (cheers/),
	 * which is index 46 of the full set, and k = 10 pairs del_btn_nor with (delete3). Unlike every
	 * smiley code, the delete codes have no slash before the closing bracket.
	 */
	public static String[] smileyCodesLast = {"(cheers/)", "(poo/)", "(heart/)",
			"(heartbreak/)", "(cake/)", "(rose/)", "(cat/)","(doubt/)", "(angel/)",
			"(devil/)" ,"(delete3)"};

	// 表情小图标资源文件名
	public static String[] customEmojiNames = { "custom_emoji_1", "custom_emoji_2", "custom_emoji_3", "custom_emoji_4",
			"custom_emoji_5", "custom_emoji_6", "custom_emoji_7", "custom_emoji_8", "custom_emoji_9", "custom_emoji_10",
			"custom_emoji_11", "custom_emoji_12", "custom_emoji_13", "custom_emoji_14", "custom_emoji_15",
			"custom_emoji_16" };

}
