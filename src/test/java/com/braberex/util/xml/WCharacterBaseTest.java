/*
 * Checks the character classes of WCharacterBase by code point. Digits include the non-Latin ones
 * tested here, identifiers and letters exclude digits and symbols, and each sorted operator table
 * is probed at its ends and beyond. The last group covers lower case, right-to-left and word
 * characters.
 */
package com.braberex.util.xml;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class WCharacterBaseTest
{
	@Test
	public void classesOfCharacters()
	{
		assertTrue(WCharacterBase.isDigit('7') && WCharacterBase.isDigit(0x663) && WCharacterBase.isDigit(0x6f9));
		// Arabic-Indic digits lie inside the identifier ranges but are not identifiers.
		assertFalse(WCharacterBase.isIdentifier(0x663) || WCharacterBase.isLetter('7'));
		assertTrue(WCharacterBase.isIdentifier('Z') && WCharacterBase.isLetter(0x3b1) && WCharacterBase.isIdentifier(0x211d));
		assertFalse(WCharacterBase.isIdentifier(0xd7) || WCharacterBase.isIdentifier('+'));

		// First and last entries of each sorted table, and values outside them.
		assertTrue(WCharacterBase.isBinaryOp('+') && WCharacterBase.isBinaryOp(10851) && WCharacterBase.isRelation('<'));
		assertTrue(WCharacterBase.isRelation(11005) && WCharacterBase.isLarge(8719) && WCharacterBase.isLarge(10760));
		assertTrue(WCharacterBase.isVeryLarge(8747) && WCharacterBase.isVeryLarge(10780));
		assertFalse(WCharacterBase.isRelation('a') || WCharacterBase.isLarge(0) || WCharacterBase.isVeryLarge(0x10000));
		// isOp accepts the comma as well as the large operators tested here.
		assertTrue(WCharacterBase.isOp(',') && WCharacterBase.isOp(0x2211) && WCharacterBase.isOp(0x222b));
		assertFalse(WCharacterBase.isOp('x'));

		assertTrue(WCharacterBase.isLowerCase(0x3b1) && !WCharacterBase.isLowerCase('A'));
		// isRTL is true for 0x5d0 and 0x627 but not for 0x905, which isWord accepts on the next
		// line.
		assertTrue(WCharacterBase.isRTL(0x5d0) && WCharacterBase.isRTL(0x627) && !WCharacterBase.isRTL(0x905));
		assertTrue(WCharacterBase.isWord(0x905) && WCharacterBase.isWord(0x4e2d) && WCharacterBase.isWord(0xa85));
		assertFalse(WCharacterBase.isWord(0x97f) || WCharacterBase.isWord('a') || WCharacterBase.isWord(0x627));
	}
}
