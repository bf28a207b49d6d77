/*
 * Holds a box's style as optional properties. Some carry values (colour, proportional size p,
 * pixel font size, zoom, widths, alignment, font family, class type) and others are on/off flags
 * such as italic or bold. flagsMask records which properties are specified and flags holds the
 * on/off values, so an unset property is distinct from one set to its default. Setters store a
 * value and mark its bit; joinMe overlays another style, remove, removeEqual and restrict strip
 * properties, and normalizeMask resets unspecified values so equalStyle compares consistent
 * fields. Mask bits from 20 up are removal markers for the bit 20 places lower.
 */
package com.braberex.util.graphics;

import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.util.css.CSSUtils;

public class BoxStyle implements BoxStyleInterface {
	/**
	 * Each constant up to POSITIONABLE_FLAG (1 << 19) is a single distinct bit below bit 20, so
	 * they combine with | without clashing with the removal markers.
	 */
	public static final int COLOR_FLAG = 1; //0x1
	public static final int SCRIPT_LEVEL_FLAG = 2; //0x2
	public static final int PROPORTIONAL_SIZE_FLAG = 4; //0x4
	/**
	 * If italic flag is 1, font has to be italic
	 **/
	public static final int ITALIC_FLAG = 8; //0x8
	
	/**
	 * If bold flag is 1, font has to be bold
	 **/
	public static final int BOLD_FLAG = 16; //0x10
	public static final int PIXELS_SIZE_FLAG = 32; //0x20
	/**
	 * Stores display style in math writing (for \displaystyle and \textstyle tex commands)
	 **/
	public static final int DISPLAY_STYLE_FLAG = 64; //0x40
	/**
	 * If fontFamily flag is on, then text should be displayed in the font specified by fontFamily
	 **/
	public static final int FONT_FAMILY_FLAG = 128; //0x80
	
	/** If 1, there is no constraint in the geometry or font of the math
	 **/
	
	public static final int MTEXT_FLAG = 256; //0x100
	public static final int LINE_WIDTH_FLAG = 512; //0x200
	/**
	 * If zoom flag is on, then the image should be zoomed by a factor of zoom
	 **/
	public static final int ZOOM_FLAG = 1024; //0x400
	public static final int WIDTH_FLAG = 2048; //0x800
	public static final int INVISIBLE_FLAG = 4096; //0x1000
	/**
	 * Specifies that the direction of the text will be in right-to-left order
	 **/
	public static final int RTL_FLAG = 8192; //0x2000
	public static final int MAX_WIDTH_FLAG = 16384; //0x4000
	/**
	 * If align flag is on, then alignment has to be treated.
	 **/
	public static final int ALIGN_FLAG = 32768; //0x8000
	
	/**
	 * To store the attribute classType of an expression
	 **/
	public static final int CLASSTYPE_FLAG = 65536; //0x10000
	
	/**
	 * If a ligature is forced (e.g. brackets ([<), they should not be changed
	 **/
	public static final int FORCED_LIGATURE_FLAG = 131072; //0x20000
	/**
	 * Forces to ignore the proportional size flag
	 **/
	public static final int IGNORE_PROPORTIONAL_SIZE_FLAG = 262144; //0x40000
	
	public static final int POSITIONABLE_FLAG = 524288; //0x80000
	/**
	 * Equals ITALIC_FLAG | BOLD_FLAG | FONT_FAMILY_FLAG (8 + 16 + 128).
	 */
	public static final int FONT_MASK = 152; //0x98
	
	//<-- Remove flags -->
	public static final int BIT_REMOVE_FLAG = 20; //0x14
	
	/**
	 * Constant to indicate that the flag in an instance of BoxStyleInterface
	 * has to be removed when combined with another one (@see
	 * BoxStyle.join ()).
	 **/
	public static final int FIRST_REMOVE_FLAG = 1048576; //0x100000
	/**
	 * Equals ITALIC_FLAG << 20 (8 << 20). Like the other removal markers, it acts only when it is
	 * in the flagsMask of the style passed to joinMe.
	 */
	public static final int REMOVE_ITALIC_FLAG = 8388608; //0x800000
	/**
	 * If present in an instance of BoxStyleInterface it indicates
	 * that the bold flag will be removed when combined with another one.
	 **/
	public static final int REMOVE_BOLD_FLAG = 16777216; //0x1000000
	public static final int REMOVE_PIXELS_SIZE_FLAG = 1 << 25; //0x2000000
	
	/**
	 *  If present, the fontFamily flag will be removed from the current set of flags
	 **/
	public static final int REMOVE_FONT_FAMILY_FLAG = 1 << 27; //0x8000000
	/**
	 *  If present, the mtext flag will be removed from the current set of flags
	 **/
	public static final int REMOVE_MTEXT_FLAG = 1 << 28; //0x10000000
	
	//<-- Align constant -->
	public static final int LEFT_ALIGN = 1; //0x1
	public static final int RIGHT_ALIGN = 2; //0x2
	public static final int CENTER_ALIGN = 3; //0x3
	public static final int DECIMAL_ALIGN = 4; //0x4
	public static final int RELATION_ALIGN = 5; //0x5
	/**
	 * Default set by the constructor and normalizeMask, and the fallback in both alignToString and
	 * stringToAlign.
	 */
	public static final int AUTO_ALIGN = 6; //0x6
	
	/**
	 * Proportional font size, which counts only while PROPORTIONAL_SIZE_FLAG is in flagsMask.
	 * Percentages from setParam land here unscaled.
	 */
	private double p = 0;
	private int scriptLevel = 0;
	private int color = 0;
	private int lineWidth;
	private int fontSize;
	private String fontFamily = "inherit";
	/**
	 * On/off values of the boolean flags; a bit counts only when the same bit is also in
	 * flagsMask.
	 */
	private int flags = 0;
	/**
	 * Which properties this style specifies, plus any removal markers from bit 20 up.
	 */
	private int flagsMask = 0;
	private double zoom;
	private String width;
	private String maxWidth;
	private int align;
	
	private String classType;
	
	public static BoxStyle newFontSizeP(double p) {
		BoxStyle s = new BoxStyle();
		s.setP(p);
		return s;
	}
	
	/**
	 * Copies every field through the interface getters, so any BoxStyleInterface can become a
	 * mutable BoxStyle. Strings are shared, which is harmless because Java strings are immutable.
	 */
	public static BoxStyle newBoxStyle(BoxStyleInterface source) {
		BoxStyle b = new BoxStyle();
		b.p = source.getP();
		b.scriptLevel = source.getScriptLevel();
		b.fontFamily = source.getFontFamily();
		b.fontSize = source.getFontSize();
		b.color = source.getColor();
		b.flags = source.getFlags();
		b.flagsMask = source.getFlagsMask();
		b.lineWidth = source.getLineWidth();
		b.zoom = source.getZoom();
		b.width = source.getWidth();
		b.maxWidth = source.getMaxWidth();
		b.align = source.getAlign();
		b.classType = source.getClassType();
		return b;
	}
	
	public boolean equalStyle(BoxStyle style) {
		return equalStyleIgnoringFlags(style, 0, false);
	}
	
	public boolean equivalentStyle(BoxStyle style) {
		return equalStyleIgnoringFlags(style, 0, true);
	}
	
	/**
	 * Every flag bit must match except those in ignoredFlags: if the flags differ only in
	 * BOLD_FLAG and ignoredFlags is BOLD_FLAG, 16 | 16 == 16 and the check passes. Value fields
	 * are compared whether or not their bit is in the mask, so unspecified values must agree, as
	 * they do after normalizeMask.
	 */
	public boolean equalStyleIgnoringFlags(BoxStyle style, int ignoredFlags, boolean ignoreFlagMasks) {
		if (!ignoreFlagMasks && style.flagsMask != this.flagsMask) {
			return false;
		}
		int flagXor = style.flags ^ this.flags;
		return 
		    (style.p == this.p) &&
		    (style.scriptLevel == this.scriptLevel) &&
		    (equalStrings(style.fontFamily,this.fontFamily)) &&
		    (style.fontSize == this.fontSize) &&
            (style.color == this.color) &&
		    ((flagXor | ignoredFlags) == ignoredFlags) &&
		    (style.lineWidth == this.lineWidth) &&
		    (style.zoom == this.zoom) &&
            (equalStrings(style.width, this.width)) &&
		    (equalStrings(style.maxWidth,this.maxWidth)) &&
		    (style.align == this.align) &&
		    (equalStrings(style.classType,this.classType));
	}
	
	public BoxStyle cloneStyle() {
		return newBoxStyle(this);
	}
	
	/**
	 * first is left untouched; the result is a copy of first with second overlaid by joinMe.
	 */
	public static BoxStyle join(BoxStyleInterface first, BoxStyleInterface second) {
		BoxStyle result = newBoxStyle(first);
		result.joinMe(second);
		return result;
	}
	
	public void joinMe(BoxStyleInterface style) {
		// Only properties the other style specifies overwrite this one; an unspecified property
		// keeps this style's value.
		if (style.isFlagMask(COLOR_FLAG)) {
			this.color = style.getColor();
		}
		if (style.isFlagMask(SCRIPT_LEVEL_FLAG)) {
			this.scriptLevel = style.getScriptLevel();
		}
		if (style.isFlagMask(PROPORTIONAL_SIZE_FLAG)) {
			this.p = style.getP();
		}
		if (style.isFlagMask(ZOOM_FLAG)) {
			this.zoom = style.getZoom();
		}
		if (style.isFlagMask(WIDTH_FLAG)) {
			this.width = style.getWidth();
		}
		if (style.isFlagMask(LINE_WIDTH_FLAG)) {
			this.lineWidth = style.getLineWidth();
		}
		if (style.isFlagMask(PIXELS_SIZE_FLAG)) {
			this.fontSize = style.getFontSize();
		}
		if (style.isFlagMask(FONT_FAMILY_FLAG)) {
			this.fontFamily = style.getFontFamily();
		}
		if (style.isFlagMask(MAX_WIDTH_FLAG)) {
			this.maxWidth = style.getMaxWidth();
		}
		if (style.isFlagMask(ALIGN_FLAG)) {
			this.align = style.getAlign();
		}
		if (style.isFlagMask(CLASSTYPE_FLAG)) {
			this.classType = style.getClassType();
		}
		
		//for the rest of the flags
		this.flagsMask = this.flagsMask | style.getFlagsMask();
		// The mask union above takes in style's bits, including its removal markers. copyFlags
		// clears the bits style specifies and ORs in style's flag values, so an explicit false
		// wins: if italic is on here and style specifies ITALIC_FLAG with flags 0, italic ends up
		// off.
		this.flags = BoxStyle.copyFlags(this.flags,style.getFlags(), style.getFlagsMask());
		// Removal runs after copying, so it wins. A mask holding REMOVE_BOLD_FLAG (1 << 24) gives
		// n = 16, which clears BOLD_FLAG from both mask and flags. Value fields of removed
		// properties are left as they are.
		int n = style.getFlagsMask() >> BoxStyle.BIT_REMOVE_FLAG;
		if (n != 0) {
			this.flagsMask &= ~n;
			this.flags &= ~n;
			// Clears every bit from 20 up, so removal markers taken in by the union are not
			// carried into later joins.
			this.flagsMask &= (1 << BoxStyle.BIT_REMOVE_FLAG) - 1;
		}
	}
	
	/**
	 * The result keeps only properties that first specifies and second does not, and restrict
	 * resets the rest through normalizeMask.
	 */
	public static BoxStyle remove(BoxStyleInterface first, BoxStyleInterface second) {
		BoxStyle result = newBoxStyle(first);
		result.restrict(second, true);
		return result;
	}
	
	/**
	 * The result keeps first's properties except those second specifies with the same value,
	 * leaving only the difference. If both have colour 0xff0000 and second specifies COLOR_FLAG,
	 * COLOR_FLAG leaves the result's mask.
	 */
	public static BoxStyle removeEqual(BoxStyleInterface first, BoxStyleInterface second) {
		BoxStyle result = newBoxStyle(first);
		if (second.isFlagMask(COLOR_FLAG) && first.getColor() == second.getColor()) {
			result.flagsMask &= ~COLOR_FLAG;
		}
		if (second.isFlagMask(SCRIPT_LEVEL_FLAG) && first.getScriptLevel() == second.getScriptLevel()) {
			result.flagsMask &= ~SCRIPT_LEVEL_FLAG;
		}
		if (second.isFlagMask(PROPORTIONAL_SIZE_FLAG) && first.getP() == second.getP()) {
			result.flagsMask &= ~PROPORTIONAL_SIZE_FLAG;
		}
		if (second.isFlagMask(ZOOM_FLAG) && first.getZoom() == second.getZoom()) {
			result.flagsMask &= ~ZOOM_FLAG;
		}
		if (second.isFlagMask(WIDTH_FLAG) && equalStrings(first.getWidth(), second.getWidth())) {
			result.flagsMask &= ~WIDTH_FLAG;
		}
		if (second.isFlagMask(LINE_WIDTH_FLAG) && first.getLineWidth() == second.getLineWidth()) {
			result.flagsMask &= ~LINE_WIDTH_FLAG;
		}
		if (second.isFlagMask(PIXELS_SIZE_FLAG) && first.getFontSize() == second.getFontSize()) {
			result.flagsMask &= ~PIXELS_SIZE_FLAG;
		}
		if (second.isFlagMask(MAX_WIDTH_FLAG) && equalStrings(first.getMaxWidth(), second.getMaxWidth())) {
			result.flagsMask &= ~MAX_WIDTH_FLAG;
		}
		if (second.isFlagMask(ALIGN_FLAG) && first.getAlign() == second.getAlign()) {
			result.flagsMask &= ~ALIGN_FLAG;
		}
		if (second.isFlagMask(FONT_FAMILY_FLAG) && equalStrings(first.getFontFamily(), second.getFontFamily())) {
			result.flagsMask &= ~FONT_FAMILY_FLAG;
		}
		if (second.isFlagMask(CLASSTYPE_FLAG) && equalStrings(first.getClassType(), second.getClassType())) {
			result.flagsMask &= ~CLASSTYPE_FLAG;
		}
		
		//for the rest of flags
		result.flagsMask &= ~(second.getFlagsMask() & ~(first.getFlags() ^ second.getFlags())
				& (ITALIC_FLAG | BOLD_FLAG | MTEXT_FLAG | INVISIBLE_FLAG | RTL_FLAG | FORCED_LIGATURE_FLAG | POSITIONABLE_FLAG));
		// The listed boolean flags are dropped where second specifies them and the values agree
		// (~(a ^ b) keeps the equal bits). normalizeMask then clears flag bits and resets values
		// whose mask bits went.
		result.normalizeMask();
		return result;
	}
	
	/**
	 * inverse true removes the properties other specifies, and false keeps only those. Either way
	 * normalizeMask resets what went.
	 */
	public void restrict(BoxStyleInterface other, boolean inverse) {
		if (inverse) {
			this.flagsMask &= ~other.getFlagsMask();
		} else {
			this.flagsMask &= other.getFlagsMask();
		}
		this.normalizeMask();
	}
	
	public void restrictMask(int mask) {
		this.flagsMask &= mask;
		this.normalizeMask();
	}
	
	/**
	 * Keeps flags a subset of flagsMask and returns each unspecified value to a fixed default: 0,
	 * null, "inherit", AUTO_ALIGN or an empty class type.
	 */
	public void normalizeMask() {
		this.flags &= this.flagsMask;
		if (!isFlagMask(COLOR_FLAG)) {
			this.color = 0;
		}
		if (!isFlagMask(SCRIPT_LEVEL_FLAG)) {
			this.scriptLevel = 0;
		}
		if (!isFlagMask(PROPORTIONAL_SIZE_FLAG)) {
			this.p = 0;
		}
		if (!isFlagMask(ZOOM_FLAG)) {
			this.zoom = 0;
		}
		if (!isFlagMask(WIDTH_FLAG)) {
			this.width = null;
		}
		if (!isFlagMask(LINE_WIDTH_FLAG)) {
			this.lineWidth = 0;
		}
		if (!isFlagMask(PIXELS_SIZE_FLAG)) {
			this.fontSize = 0;
		}
		if (!isFlagMask(MAX_WIDTH_FLAG)) {
			this.maxWidth = null;
		}
		if (!isFlagMask(ALIGN_FLAG)) {
			this.align = AUTO_ALIGN;
		}
		if (!isFlagMask(FONT_FAMILY_FLAG)) {
			this.fontFamily = "inherit";
		}
		if (!isFlagMask(CLASSTYPE_FLAG)) {
			this.classType = "";
		}
	}
	
	public void removeFromFlag(int flag) {
		this.flagsMask &= ~flag;
		this.normalizeMask();
	}
	
	public boolean isFlagMask(int flag) {
		return (this.flagsMask & flag) != 0;
	}
	
	
	/**
	 * @param flagsDest The destination flags
	 * @param flagsSrc The source flags
	 * @param flagsMask The mask of flags that we want to use. It should contain all the flags that have
	 * to be copied
	 * @return The new flags
	 **/
	public static final int copyFlags(int flagsDest, int flagsSrc, int flagsMask) {
		// flagsSrc is ORed as given, not masked. Example: dest 24 (bold and italic), src 8, mask
		// 24 gives 0 | 8 = 8, so bold is turned off.
		flagsDest&=~flagsMask;
		flagsDest|=flagsSrc;
		return flagsDest;
	}
	
	public double getP() {
		return p;
	}
	
	/**
	 * Each setter also marks its property as specified; it becomes unspecified again only through
	 * removeFromFlag, restrict or restrictMask.
	 */
	public void setP(double p) {
		this.p = p;
		this.flagsMask = this.flagsMask | PROPORTIONAL_SIZE_FLAG;
	}
	
	public double getZoom() {
		return zoom;
	}
	
	public void setZoom(double zoom) {
		this.zoom = zoom;
		this.flagsMask = this.flagsMask | ZOOM_FLAG;
	}
	
	public int getLineWidth() {
		return lineWidth;
	}
	
	public void setLineWidth(int lw) {
		this.lineWidth = lw;
		this.flagsMask = this.flagsMask | LINE_WIDTH_FLAG;
	}
	
	public int getScriptLevel() {
		return scriptLevel;
	}
	
	public void setScriptLevel(int scriptLevel) {
		this.scriptLevel = scriptLevel;
		this.flagsMask = this.flagsMask | SCRIPT_LEVEL_FLAG;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
		this.flagsMask = this.flagsMask | COLOR_FLAG;
	}
	
	public String getClassType() {
		return this.classType;
	}
	
	public void setClassType(String classType) {
		this.classType = classType;
		this.flagsMask = this.flagsMask | CLASSTYPE_FLAG;
	}
	
	/**
	 * The bit is marked as specified even when state is false, so an explicit false overrides the
	 * flag when this style is joined onto another.
	 */
	public void setFlag(int flag, boolean state) {
		if (state) {
			this.flags = this.flags | flag;
		} else {
			this.flags = this.flags & ~flag;
		}
		this.flagsMask |= flag;
	}
	
	/**
	 * True only when the bit is both on and specified.
	 */
	public boolean isFlag(int flag) {
		return (this.flags & flag & this.flagsMask) != 0;
	}
	
	public String getFontFamily() {
		return fontFamily;
	}
	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
		this.flagsMask = this.flagsMask | FONT_FAMILY_FLAG;
	}
	
	public int getFontSize() {
		return fontSize;
	}
	
	public void setFontSize(int size) {
		this.fontSize = size;
		this.flagsMask = this.flagsMask | PIXELS_SIZE_FLAG;
		// A pixel size also records IGNORE_PROPORTIONAL_SIZE_FLAG as on and specified.
		setFlag(IGNORE_PROPORTIONAL_SIZE_FLAG, true);
	}
	
	public String getWidth() {
		return this.width;
	}
	
	public void setWidth(String width) {
		this.width = width;
		this.flagsMask |= WIDTH_FLAG;
	}
	
	public void setMaxWidth(String maxWidth) {
		this.maxWidth = maxWidth;
		this.flagsMask |= MAX_WIDTH_FLAG;
	}
	
	public void setAlign(int align) {
		this.align = align;
		this.flagsMask |= ALIGN_FLAG;
	}
	
	public String getMaxWidth() {
		return this.maxWidth;
	}
	
	public int getAlign() {
		return this.align;
	}
	
	public int getFlags() {
		return this.flags;
	}
	
	public int getFlagsMask() {
		return this.flagsMask;
	}
	
	/**
	 * Nothing is specified (mask 0), but the fields hold their defaults, and zoom starts at 1.0.
	 */
	public BoxStyle() {
		this.scriptLevel = 0;
		this.color = 0;
		this.lineWidth = this.fontSize = 0;
		this.flags = this.flagsMask = 0;
		this.fontFamily = "inherit";
		this.zoom = 1.0;
		this.align = AUTO_ALIGN;
		this.classType = "";
	}
	
	public void setParam(String key, String value) {
		// Keys are lowercased before matching, so "fontSize" matches but a hyphenated "font-size"
		// does not; cssToHash output works because it converts keys to camelCase. Unknown keys are
		// ignored.
		key = key.toLowerCase();
		
		if ("color".equals(key)) {
			this.setColor(CSSUtils.colorToInt(value));
		} else if ("fontfamily".equals(key)) {
			this.setFontFamily(value);
		} else if ("fontsize".equals(key)) {
			// A value containing '%' sets p and unspecifies the pixel size, which normalizeMask
			// resets to 0. Any other value is read as pixels, so "12px" gives 12.
			if (value.indexOf("%") >= 0) {
				this.setP(CSSUtils.percentageToFloat(value));
				this.removeFromFlag(PIXELS_SIZE_FLAG);
			} else {
				this.setFontSize(CSSUtils.pixelsToInt(value));
			}
		} else if ("zoom".equals(key)) {
			this.setZoom(Std.parseFloat(value));
		} else if ("width".equals(key)) {
			this.setWidth(value);
		} else if ("maxwidth".equals(key)) {
			this.setMaxWidth(value);
		} else if ("fontstyle".equals(key)) {
			// Any value other than "italic", such as "normal", records italic as explicitly off.
			this.setFlag(ITALIC_FLAG, value.equals("italic"));
		} else if ("fontweight".equals(key)) {
			this.setFlag(BOLD_FLAG, value.equals("bold"));
		} else if ("classtype".equals(key)) {
			this.setClassType(value);
		} else if ("textalign".equals(key)) {
			this.setAlign(BoxStyle.stringToAlign(value));
		}
	}
	
	/**
	 * Exports only fontFamily, width and maxWidth, under keys setParam accepts, so
	 * setParams(getParams(s)) restores just those three.
	 */
	public static Hash<String> getParams(BoxStyleInterface style) {
		Hash<String> h = new Hash<String>();
		if (style.isFlagMask(FONT_FAMILY_FLAG)) {
			h.set("fontFamily", style.getFontFamily());
		}
		if (style.isFlagMask(WIDTH_FLAG)) {
			h.set("width", style.getWidth());
		}
		if (style.isFlagMask(MAX_WIDTH_FLAG)) {
			h.set("maxWidth", style.getMaxWidth());
		}
		return h;
	}
	
	public void setParams(Hash<String> parameters) {
		Iterator<String> i = parameters.keys();
		while (i.hasNext()) {
			String key = i.next();
			String value = parameters.get(key);
			this.setParam(key, value);
		}
	}
	
	/**
	 * Two nulls are equal, and null never equals a non-null string.
	 */
	private static boolean equalStrings(String s1, String s2) {
		return s1 == s2 || (s1 != null && s1.equals(s2));
	}
	
	public static String alignToString(int align) {
		if (align == RIGHT_ALIGN) {
			return "right";
		} else if (align == LEFT_ALIGN) {
			return "left";
		} else if (align == CENTER_ALIGN) {
			return "center";
		} else if (align == DECIMAL_ALIGN) {
			return "decimal";
		} else if (align == RELATION_ALIGN) {
			return "relation";
		} else {
			return "auto";
		}
	}
	
	/**
	 * Exact, case-sensitive match. Every alignment constant round-trips through alignToString and
	 * back.
	 */
	public static int stringToAlign(String s) {
		if (s.equals("right")) {
			return RIGHT_ALIGN;
		} else if (s.equals("left")) {
			return LEFT_ALIGN;
		} else if (s.equals("center")) {
			return CENTER_ALIGN;
		} else if (s.equals("decimal")) {
			return DECIMAL_ALIGN;
		} else if (s.equals("relation")) {
			return RELATION_ALIGN;
		} else {
			return AUTO_ALIGN;
		}
	}
}
