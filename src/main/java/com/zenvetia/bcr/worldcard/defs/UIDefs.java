/*
 * Holds constant lookup tables for indexed card lists and for kana and Thai sorting. In every
 * index table except English and Swedish, the local letters come first, Latin A-Z follows as a
 * block and "#" is last. Each matching intervals array ends with the position of "#", and its
 * entry before that is the position of "A", so the whole Latin block shares one bar cell. The
 * static block fills the three char arrays once, when the class loads.
 */
package com.zenvetia.bcr.worldcard.defs;

/**
 * Letters of the card holder's index bar, one table per sort language, and the kana/Thai tables
 * of the sorting code. Each index table holds the section texts the card list can show, in the
 * order the comparators sort them (the language's letters, then A-Z, then "#"); its INTERVALS
 * array gives the table positions that get a cell of the bar, ascending from 0.
 */
public class UIDefs {
	public static final String[] INDEX_BAR_TABLE_ENGLISH = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	/**
	 * Every position gets a cell: 27 intervals for 27 entries.
	 */
	public static final int[] INDEX_BAR_TABLE_INTERVALS_ENGLISH = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26 };

	public static final String[] INDEX_BAR_TABLE_KOREAN = { "\u3131", "\u3132", "\u3134", "\u3137", "\u3138", "\u3139", "\u3141", "\u3142", "\u3143", "\u3145", "\u3146", "\u3147", "\u3148", "\u3149", "\u314A", "\u314B", "\u314C", "\u314D", "\u314E", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	/**
	 * 19 Korean letters sit at 0-18, A-Z at 19-44 and "#" at 45; cells start at selected letters,
	 * then at 19 (A) and 45 (#).
	 */
	public static final int[] INDEX_BAR_TABLE_INTERVALS_KOREAN = { 0, 2, 3, 5, 6, 7, 9, 11, 12, 14, 15, 16, 17, 18, 19, 45 };

	public static final String[] INDEX_BAR_TABLE_JAPANESE = { "\u3042", "\u3044", "\u3046", "\u3048", "\u304A", "\u304B", "\u304D", "\u304F", "\u3051", "\u3053", "\u3055", "\u3057", "\u3059", "\u305B", "\u305D", "\u305F", "\u3061", "\u3064", "\u3066", "\u3068", "\u306A", "\u306B", "\u306C", "\u306D", "\u306E", "\u306F", "\u3072", "\u3075", "\u3078", "\u307B", "\u307E", "\u307F", "\u3080", "\u3081", "\u3082", "\u3084", "\u3086", "\u3088", "\u3089", "\u308A", "\u308B", "\u308C", "\u308D", "\u308F", "\u3090", "\u3091", "\u3092", "\u3093", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	/**
	 * 48 kana sit at 0-47 in groups mostly of five, so cells fall every fifth position up to 35,
	 * then at 38 and 43 where groups are shorter, then at 48 (A) and 74 (#).
	 */
	public static final int[] INDEX_BAR_TABLE_INTERVALS_JAPANESE = { 0, 5, 10, 15, 20, 25, 30, 35, 38, 43, 48, 74 };

	public static final String[] INDEX_BAR_TABLE_ZHUYIN = { "\u3105", "\u3106", "\u3107", "\u3108", "\u3109", "\u310A", "\u310B", "\u310C", "\u310D", "\u310E", "\u310F", "\u3110", "\u3111", "\u3112", "\u3113", "\u3114", "\u3115", "\u3116", "\u3117", "\u3118", "\u3119", "\u311A", "\u311B", "\u311C", "\u311D", "\u311E", "\u311F", "\u3120", "\u3121", "\u3122", "\u3123", "\u3124", "\u3125", "\u3126", "\u3127", "\u3128", "\u3129", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	/**
	 * 37 symbols sit at 0-36, with a cell every third position up to 36, then at 37 (A) and 63
	 * (#).
	 */
	public static final int[] INDEX_BAR_TABLE_INTERVALS_ZHUYIN = { 0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36, 37, 63 };

	public static final String[] INDEX_BAR_TABLE_STROKE = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46", "47", "48", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	/**
	 * Stroke counts 1-48 sit at 0-47, with a cell every fourth count, then at 48 (A) and 74 (#).
	 */
	public static final int[] INDEX_BAR_TABLE_INTERVALS_STROKE = { 0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 48, 74 };

	public static final String[] INDEX_BAR_TABLE_THAI = { "\u0E01", "\u0E02", "\u0E03", "\u0E04", "\u0E05", "\u0E06", "\u0E07", "\u0E08", "\u0E09", "\u0E0A", "\u0E0B", "\u0E0C", "\u0E0D", "\u0E0E", "\u0E0F", "\u0E10", "\u0E11", "\u0E12", "\u0E13", "\u0E14", "\u0E15", "\u0E16", "\u0E17", "\u0E18", "\u0E19", "\u0E1A", "\u0E1B", "\u0E1C", "\u0E1D", "\u0E1E", "\u0E1F", "\u0E20", "\u0E21", "\u0E22", "\u0E23", "\u0E24", "\u0E25", "\u0E26", "\u0E27", "\u0E28", "\u0E29", "\u0E2A", "\u0E2B", "\u0E2C", "\u0E2D", "\u0E2E", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	/**
	 * 46 consonants sit at 0-45, with a cell every fourth position up to 44, then at 46 (A) and 72
	 * (#).
	 */
	public static final int[] INDEX_BAR_TABLE_INTERVALS_THAI = { 0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 46, 72 };

	public static final String[] INDEX_BAR_TABLE_SWEDEN = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "\u00C5", "\u00C4", "\u00D6", "#" };
	/**
	 * Swedish keeps its three extra letters after Z, at 26-28, before "#" at 29; every position
	 * has a cell.
	 */
	public static final int[] INDEX_BAR_TABLE_INTERVALS_SWEDEN = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 };

	/** Thai consonants \u0E01..\u0E2E, indexed by JNISDK_PHONETIC.Thai2index. */
	public static final char[] THAI_TABLE = new char[0x0E2E - 0x0E01 + 1];

	/** Katakana \u30A1..\u30F4 and, at the same positions, their hiragana \u3041..\u3094. */
	public static final char[] JAPAN_KATAKANA = new char[0x30F4 - 0x30A1 + 1];
	/**
	 * Both arrays have 0x30F4 - 0x30A1 + 1 = 84 entries, so one index serves both.
	 */
	public static final char[] JAPAN_HIRAGANA = new char[0x30F4 - 0x30A1 + 1];

	static {
		for (int i = 0; i < THAI_TABLE.length; i++) {
			// Entry i is U+0E01 + i, e.g. index 0 holds U+0E01 and index 45 holds U+0E2E, matching
			// the 46 consonants of INDEX_BAR_TABLE_THAI.
			THAI_TABLE[i] = (char) (0x0E01 + i);
		}
		for (int i = 0; i < JAPAN_KATAKANA.length; i++) {
			// The hiragana code point is the katakana one minus 0x60, e.g. index 0 pairs U+30A1
			// with U+3041.
			JAPAN_KATAKANA[i] = (char) (0x30A1 + i);
			JAPAN_HIRAGANA[i] = (char) (0x3041 + i);
		}
	}
}
