/*
 * Parses a TrueType font held in memory. load reads the 12-byte offset table and then the 16-byte
 * directory entry of each table, and copies each table's bytes into a TTFTable. For the name and
 * cmap tables it also fills subclasses with decoded strings and character ranges. The getters look
 * tables up by tag in the list that load filled, so they return null, zero, an empty string or an
 * empty array before load has run or when the font lacks the table. bytes2string is also used by
 * the Type 1 reader.
 */
package com.braberex.util.graphics.ttf;

import com.braberex.std.Array;
import com.braberex.std.Bytes;
import com.braberex.std.BytesInput;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;

public class TTFFormat {

	/**
	 * Tables in directory order; getTable returns the first one whose tag matches.
	 */
	private Array<TTFTable> tables;
	
	public TTFFormat() {
		tables = new Array<TTFTable>();
	}
	
	public void load(Bytes b) {
		BytesInput bi = new BytesInput(b);
		int scalerType = bi.readInt32();
		int numTables = bi.readInt16();
		int searchRange = bi.readInt16();
		int entrySelector = bi.readInt16();
		int rangeShift = bi.readInt16();
		
		int n = 12;
		byte[] bs = b.getData();
		for(int i=0; i < numTables; i++) {

			// TODO: comprovar que les bytes es llegeixen en ordre (potser cal una funcio específica que llengis 4 bytes)
			int b1 = bi.readByte();
			int b2 = bi.readByte();
			int b3 = bi.readByte();
			int b4 = bi.readByte();
			// The tag is four single-byte characters, such as the bytes of "cmap".
			String tag = TTFTable.getTag(b1, b2, b3, b4);
			TTFTable t;
			// Choosing the subclass here is what lets the casts in the getters and in readName and
			// readCmap succeed.
			if (tag.equals("name")) {
				t = new TTFTableName();
			}
			else if (tag.equals("cmap")) {
				t = new TTFTableCmap();
			}
			else {
				t = new TTFTable();
			}
			
			System.out.println(tag);
			t.tag = tag;
			t.checkSum = bi.readInt32();
			t.offset = bi.readInt32();
			t.len = bi.readInt32();
			// Written as a subtraction so that offset plus len cannot overflow int; the whole
			// table must lie inside the font data.
			if (t.offset < 0 || t.len < 0 || t.offset > bs.length - t.len) {
				throw new Error("Table " + tag + " out of bounds");
			}
			// Each table gets its own copy, so readName and readCmap can index from the table's
			// start.
			t.bytes = Bytes.alloc(t.len);
			copyBytes(t.bytes.getData(), bs, t.offset, t.len);
			n += 16;
			if (t.tag.equals("name")) {
				readName((TTFTableName) t);
			}
			else if (tag.equals("cmap")) {
				readCmap((TTFTableCmap) t);
			}
			this.tables.push(t);
		}
	}

	public TTFTable getTable(String tag) {
		for(int i=0; i < tables.length(); i++) {
			TTFTable t = tables.get(i);
			if (t.tag.equals(tag)) return t;
		}
		return null;
	}
	
	public String getName() {
		TTFTableName nt = (TTFTableName) getTable("name");
		if (nt == null) return null; else return nt.name;
	}

	public String getVersion() {
		TTFTableName nt = (TTFTableName) getTable("name");
		if (nt == null) return null; else return nt.version;
	}

	public String getLicense() {
		TTFTableName nt = (TTFTableName) getTable("name");
		if (nt == null) return null; else return nt.license;
	}

	public int getNChars() {
		TTFTableCmap tc = (TTFTableCmap) getTable("cmap");
		if (tc == null) return 0; else return tc.nChars;
	}
	
	public String getCmapFormat() {
		TTFTableCmap tc = (TTFTableCmap) getTable("cmap");
		if (tc == null) return ""; else return tc.cmapFormat;
	}

	/**
	 * Lists every code point covered by the format 4 segments, in segment order. The array length
	 * is nChars, which loadFormat4 summed over the same segments, so k ends exactly at the end;
	 * for example, segments 0x20–0x22 plus the closing 0xFFFF give [0x20, 0x21, 0x22].
	 */
	public int[] getChars() {
		TTFTableCmap tc = (TTFTableCmap) getTable("cmap");
		if (tc == null) return new int[0];
		int [] cs = new int[tc.nChars];
		// startChar stays null when no format 4 subtable was decoded.
		if (tc.startChar == null) return new int[0];
		
		// The last segment, the closing 0xFFFF that every format 4 cmap ends with, maps no character.
		int n = tc.startChar.length - 1;
		int k = 0;
		for(int i=0; i < n; i++) {
			for(int j=tc.startChar[i]; j <= tc.endChar[i]; j++) {
				cs[k++] = j;
			}
		}
		return cs;
	}
	
	/**
	 * The name table opens with a 6-byte header (format, record count, string storage offset)
	 * followed by 12-byte records. Each record's string lies at stringOffset plus the record's
	 * offset, both relative to the table start.
	 */
	private void readName(TTFTableName nt) {
		BytesInput bi = new BytesInput(nt.bytes);
		nt.format = bi.readInt16();
		int count = bi.readInt16();
		int stringOffset = bi.readInt16();
		int n = 6;
		byte[] b = nt.bytes.getData();
		for(int i=0; i < count; i++) {
			TTFName name = new TTFName();
			int platformID = bi.readInt16();
			int platformSpecificID = bi.readInt16();
			int languageID = bi.readInt16();
			name.nameID = bi.readInt16();
			name.len = bi.readInt16();
			name.offset = bi.readInt16();
			n += 12;

			// platformID selects the byte width in bytes2string.
			name.value = bytes2string(b, stringOffset + name.offset, name.len, platformID);

			// Every record is kept in names, but only the first record with name ID 4, 5 or 13
			// sets name, version or license.
			nt.names.push(name);
			
			// TODO: contemplar més versions
			if (name.nameID == 4 && nt.name == null) nt.name = name.value;
			if (name.nameID == 5 && nt.version == null) nt.version = name.value;
			if (name.nameID == 13 && nt.license == null) nt.license = name.value;
		}
	}
	
	/**
	 * Each 8-byte subtable record holds a platform ID, a platform-specific ID and a 32-bit offset
	 * from the table start. Only platform 1, or platform 3 with ID 1, is examined. Its format
	 * number is appended to cmapFormat (giving, for example, "0 4 "), and format 4 is decoded; a
	 * later format 4 subtable replaces the arrays of an earlier one.
	 */
	private void readCmap(TTFTableCmap tc) {
		BytesInput bi = new BytesInput(tc.bytes);
		int version = bi.readInt16();
		int numberSubtables = bi.readInt16();

		
		for(int i=0; i < numberSubtables; i++) {
			int pid = bi.readInt16();
			int psid = bi.readInt16();
			int offset = bi.readInt32();
			
			if (pid == 1 || (pid == 3 && psid == 1)) {
				// Two bytes must remain so the format field can be read.
				if (offset < 0 || offset > tc.len - 2) {
					throw new Error("Cmap subtable out of bounds");
				}
				int a = tc.bytes.getData()[offset];
				// The format is a 16-bit big-endian field, so only its low byte is compared.
				int b = tc.bytes.getData()[offset + 1];
				if (b == 4) loadFormat4(tc, offset);
				tc.cmapFormat += b + " ";
				
			}
		}

	}

	/**
	 * Works on a copy from the subtable start to the table end. It reads format, length, language,
	 * segCountX2 (halved to give segCount) and three search fields, then the endCode array, a
	 * reserved word, startCode and idDelta.
	 */
	private void loadFormat4(TTFTableCmap tc, int offset) {
		Bytes b= Bytes.alloc(tc.len - offset);
		copyBytes(b.getData(), tc.bytes.getData(), offset, tc.len - offset);
		BytesInput bi = new BytesInput(b); 
		int r = bi.readInt16();
		int length = bi.readInt16();
		r = bi.readInt16();
		int segCount = bi.readInt16() / 2;
		r = bi.readInt16();
		r = bi.readInt16();
		r = bi.readInt16();
		
		char [] endChar = new char[segCount];
		tc.endChar = endChar;
		char [] startChar = new char[segCount];
		tc.startChar = startChar;
		short [] idDelta = new short[segCount];
		
		for(int i = 0; i < segCount; i++) {
			endChar[i] = (char) bi.readInt16();
		}
		r = bi.readInt16();
		for(int i = 0; i < segCount; i++) {
			startChar[i] = (char) bi.readInt16();
		}
		for(int i = 0; i < segCount; i++) {
			idDelta[i] = (short) bi.readInt16();
		}
		
		tc.nChars = 0;
		// The last segment is skipped, matching getChars; segments 0x20–0x7E and 0xFFFF–0xFFFF
		// give 95.
		for(int i = 0; i < segCount - 1; i++) {
			tc.nChars += endChar[i] - startChar[i] + 1; 
		}		
	}

	/**
	 * Decodes characters starting at start. Platforms 0 and 3 use two big-endian bytes per
	 * character, so n is halved: 10 bytes give 5 characters, and the bytes 0x00 0x41 give 'A'. Any
	 * other value uses one byte per character.
	 */
	public static String bytes2string(byte[] b, int start, int n, int encoding) {
		StringBuf buf = new StringBuf();
		// Macintosh: one byte per char
		if (encoding == 1) {
		}
		// Unicode and Windows: two bytes per char
		else if (encoding == 0 || encoding == 3) {
			n = n >> 1;
		}
		for(int i=0; i < n; i++) {
			int c;
			// Unicode and Windows: big-endian 16-bit code
			if (encoding == 0 || encoding == 3) {
				c = (b[start + 2 * i + 1] & 0xFF) + ((b[start + 2 * i] & 0xFF) << 8); 
			}
			else {
				c = b[start + i] & 0xFF;
			}
			buf.add(Std.fromCharCode(c));
		}
		return buf.toString();
	}
	
	/**
	 * Copies n bytes from src, starting at offset, into dest starting at index 0.
	 */
	private void copyBytes(byte[] dest, byte[] src, int offset, int n) {
		for(int i=0; i < n; i++) {
			dest[i] = src[i + offset];
		}
	}
}
