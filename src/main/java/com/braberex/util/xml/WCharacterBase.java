/*
 * Classifies integer code points by fixed numeric ranges and by membership in four sorted operator
 * tables. Letter, digit and script tests are plain range checks. The operator tests share one
 * binary search over the tables, and isOp combines them with three punctuation characters.
 */
package com.braberex.util.xml;

public class WCharacterBase
{
	public static boolean isDigit(int c)
	{
		// Checks three ten-wide ranges, the first being ASCII '0' to '9'.
		if ((48 <= c && c <= 57)) return true;
		if ((1632 <= c && c <= 1641)) return true;
		if ((1776 <= c && c <= 1785)) return true;

		return false;
	}

	public static boolean isIdentifier(int c)
	{
		// The digit check has to come first. The ranges at 1632 and 1776 fall inside the
		// 1552..8188 block below, so without this check they would count as identifier characters.
		if (isDigit(c)) return false;
		if (65 <= c && c <= 90) return true; /* A-Z */
		if (97 <= c && c <= 122) return true; /* a-z */
		if (192 <= c && c <= 696 && c != 215 && c != 247) return true; /* Latin letters, 0xd7 (times) and 0xf7 (div) excluded */
		if (867 <= c && c <= 1521) return true; /* Combining marks, Greek, Cyrillic, ..., Hebrew */
		if (1552 <= c && c <= 8188) return true; /* Arabic, Devanagari, ..., Greek extended and other letters */
		if (c == 8450 || c == 8461 || c == 8469 || c == 8473 || c == 8474 || c == 8477 || c == 8484) return true; /* Double Struck (ℂℍℕℙℚℝℤ)*/
		// Code points from 0x3400 to 0x9FFF are accepted here. Anything not matched by a range
		// above returns false.
		if (isChinese(c)) return true;

		return false;
	}

	
	public static boolean isOp(int c) {
		// A character can be in more than one table. The result is true if any of the tables, or
		// the three listed punctuation codes, matches.
		return (isLarge(c) || isVeryLarge(c) || isBinaryOp(c) || isRelation(c) ||
		 c == 46 || c == 44 || c == 58 /* period, comma and colon */);
	}

	public static boolean isLarge(int c)
	{
		return binarySearch(largeOps, c);
	}

	public static boolean isVeryLarge(int c)
	{
		return binarySearch(veryLargeOps, c);
	}

	public static boolean isBinaryOp(int c)
	{
		return binarySearch(binaryOps, c);
	}

	public static boolean isRelation(int c)
	{
		return binarySearch(relations, c);
	}

	public static boolean isLetter(int ch){
		return isIdentifier(ch);
	}

	public static boolean isLowerCase(int c)
	{
		// Only a-z and four further fixed ranges count as lowercase. Any code point outside them
		// returns false, whatever its Unicode case.
		return (c >= 97 && c <= 122) ||
			   (c >= 224 && c <= 255) ||
			   (c >= 591 && c <= 659) ||
			   (c >= 661 && c <= 687) ||
			   (c >= 940 && c <= 974);
	}

	public static boolean isWord(int c){
		return (isDevengari(c) || isChinese(c) || isHebrew(c) || isGujarati(c));
	}

	public static boolean isArabian(int c){
		if (0x600 <= c && c <= 0x6ff) {
			return true;
		}
		return false;
	}
	public static boolean isHebrew(int c){
		if (0x0590 <=  c && c <= 0x05ff) {
			return true;
		}
		return false;
	}
	public static boolean isChinese(int c){
		if (0x3400 <=  c && c <= 0x9fff) {
			return true;
		}
		return false;
	}
	public static boolean isDevengari(int c){
		// The upper bound is exclusive, so 0x097F itself returns false. isGujarati uses the same
		// form with 0x0AFF.
		if (0x0900 <=  c && c < 0x097F) {
			return true;
		}
		return false;
	}
	public static boolean isGujarati(int c){
		if (0x0A80 <=  c && c < 0x0AFF) {
			return true;
		}
		return false;
	}
	public static boolean isRTL(int c){
		// Only the Hebrew block (0x0590-0x05FF) and the 0x0600-0x06FF block are treated as
		// right-to-left.
		if (isHebrew(c) || isArabian(c)) {
			return true;
		}
		return false;
	}

	// Operator lists must be kept sorted for binarySearch
	private static int[] binaryOps = {
			43, 45, 47, 177, 183, 215, 247, 8226, 8722, 8723, 8724, 8726, 8727, 8728, 8743,
			8744, 8745, 8746, 8760, 8768, 8846, 8851, 8852, 8853, 8854, 8855, 8856, 8857, 8858, 8859, 8861, 8862, 8863,
			8864, 8865, 8890, 8891, 8900, 8901, 8902, 8903, 8905, 8906, 8907, 8908, 8910, 8911, 8914, 8915, 8966, 9021,
			9675, 10678, 10789, 10794, 10797, 10798, 10799, 10804, 10805, 10812, 10815, 10835, 10836, 10837, 10838,
			10846, 10847, 10851
	};
	/**
	 * Sorted ascending like binaryOps. Inserting a value out of order makes binarySearch miss
	 * entries.
	 */
	private static int[] relations = {
			60, 61, 62, 8592, 8593, 8594, 8595, 8596, 8597, 8598, 8599, 8600, 8601, 8602,
			8603, 8604, 8605, 8606, 8608, 8610, 8611, 8614, 8617, 8618, 8619, 8620, 8621, 8622, 8624, 8625, 8627, 8630,
			8631, 8636, 8637, 8638, 8639, 8640, 8641, 8642, 8643, 8644, 8645, 8646, 8647, 8648, 8649, 8650, 8651, 8652,
			8653, 8654, 8655, 8656, 8657, 8658, 8659, 8660, 8661, 8666, 8667, 8669, 8693, 8712, 8713, 8715, 8716, 8733,
			8739, 8740, 8741, 8742, 8764, 8765, 8769, 8770, 8771, 8772, 8773, 8774, 8775, 8776, 8777, 8778, 8779, 8781,
			8782, 8783, 8784, 8785, 8786, 8787, 8788, 8789, 8790, 8791, 8793, 8794, 8795, 8796, 8799, 8800, 8801, 8802,
			8804, 8805, 8806, 8807, 8808, 8809, 8810, 8811, 8812, 8814, 8815, 8816, 8817, 8818, 8819, 8820, 8821, 8822,
			8823, 8824, 8825, 8826, 8827, 8828, 8829, 8830, 8831, 8832, 8833, 8834, 8835, 8836, 8837, 8838, 8839, 8840,
			8841, 8842, 8843, 8847, 8848, 8849, 8850, 8866, 8867, 8869, 8871, 8872, 8873, 8874, 8875, 8876, 8877, 8878,
			8879, 8882, 8883, 8884, 8885, 8886, 8887, 8888, 8904, 8909, 8912, 8913, 8918, 8919, 8920, 8921, 8922, 8923,
			8926, 8927, 8930, 8931, 8934, 8935, 8936, 8937, 8938, 8939, 8940, 8941, 8994, 8995, 9123, 10229, 10230,
			10231, 10232, 10233, 10234, 10236, 10239, 10501, 10514, 10515, 10531, 10532, 10533, 10534, 10535, 10536,
			10537, 10538, 10547, 10550, 10551, 10560, 10561, 10562, 10564, 10567, 10574, 10575, 10576, 10577, 10578,
			10579, 10580, 10581, 10582, 10583, 10584, 10585, 10586, 10587, 10588, 10589, 10590, 10591, 10592, 10593,
			10606, 10607, 10608, 10620, 10621, 10869, 10877, 10878, 10885, 10886, 10887, 10888, 10889, 10890, 10891,
			10892, 10901, 10902, 10909, 10910, 10913, 10914, 10927, 10928, 10933, 10934, 10935, 10936, 10937, 10938,
			10949, 10950, 10955, 10956, 10987, 11005
	};
	/**
	 * Tested by isLarge. The integral-like table below is tested separately by isVeryLarge.
	 */
	private static int[] largeOps = {
			8719, 8720, 8721, 8896, 8897, 8898, 8899, 10756, 10757, 10758, 10759, 10760
	};
	private static int[] veryLargeOps = {
			8747, 8748, 8749, 8750, 8751, 8752, 8753, 8754, 8755, 10763, 10764, 10765,
			10766, 10767, 10768, 10774, 10775, 10776, 10777, 10778, 10779, 10780
	};

	/**
	 * Standard halving search over an ascending array. The do-while reads v[0] before checking
	 * bounds, so the array must be non-empty; all four tables are. Example: searching largeOps (12
	 * entries) for 8721 probes index 5 (8898), then 2 (8721), and returns true.
	 */
	private static boolean binarySearch(int[] v, int c)
	{
		int min = 0;
		int max = v.length - 1;

		do 
		{
			int mid = (min + max) / 2;
			int cc = v[mid];

			if (c == cc)
			{
				return true;
			}
			else if (c < cc)
			{
				max = mid - 1;
			}
			else
			{
				min = mid + 1;
			}

		} while (min <= max);

		return false;
	}
}
