/*
 * Turns drawing calls into SVG elements appended under one svg root, offsetting every coordinate
 * by a running origin that starts at 0.5,0.5 and moves with paired beginTranslate/endTranslate
 * calls. Font questions go to a wrapped context fixed at font size 1000, and getMetrics scales its
 * answers to the current total size. setStyle must run before drawing, because colour, stroke
 * width and font size come from its state. Custom fonts named in drawText are recorded, and getSVG
 * writes their @font-face rules into a defs/style block.
 */
package com.braberex.util.graphics;

import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.std.Xml;
import com.braberex.util.xml.WXmlUtils;

public class SVGClientGraphicsContext implements ClientGraphicsContext {
	private Xml svg;
	private Xml element;
	private Hash<String> cssFonts;
	private Hash<String> usedCssFonts;
	private boolean includeStyle;
	private String fontBaseURL;
	
	private double x;
	private double y;
	private String currentFontFamily;
	private double currentP;
	private double currentZoom;
	private int currentFontSize;
	private boolean currentBold;
	private boolean currentItalic;
	private int currentColor;
	/**
	 * Stays 0 until setStyle receives a line-width or zoom flag.
	 */
	private int strokeWidth;
	private int currentTotalFontSize;
	
	private static final String TYPE_SOLID = "solid";
	private static final String TYPE_DOTTED = "dotted";
	private static final String TYPE_DASHED = "dashed";
	private static final double PI;

	static {
		PI = 3.141592d;
	}
	
	private ClientGraphicsContext graphics;
	/**
	 * Size the wrapped context measures at; getMetrics divides by it.
	 */
	private static final int BASE_FONT_SIZE = 1000;
	

	public SVGClientGraphicsContext(ClientGraphicsContext graphics, Xml document, String baseURL) {
		this.graphics = graphics;
		this.fontBaseURL = baseURL;
		BoxStyle b = new BoxStyle();
		b.setFontSize(BASE_FONT_SIZE);
		b.setZoom(1.0);
		b.setP(100.0);
		// Fixes the wrapped context at the base size, so its metrics are always in units of 1000.
		this.graphics.setStyle(b, b);
		this.includeStyle = true;
		this.x = 0.5d;
		this.y = 0.5d;
		this.currentP = 100.0;
		this.currentZoom = 1.0;
		this.currentFontSize = 16;
		this.currentTotalFontSize = 16;
		this.currentBold = false;
		this.currentItalic = false;
		this.currentColor = 0;
		this.cssFonts = new Hash<String>();
		this.usedCssFonts = new Hash<String>();
		// fontBaseURL and cssFonts must already be set, since each rule embeds the URL.
		addCustomFont("a", "fonts/a.ttf");
		addCustomFont("horizontal", "fonts/horizontal.ttf");
		addCustomFont("math1_rtl", "fonts/math1_rtl.ttf");
		addCustomFont("math1", "fonts/math1.ttf");
		addCustomFont("brack_sm", "fonts/brack_sm.ttf");
		addCustomFont("brackets", "fonts/brackets.ttf");
		
		// Without a document, a new one gets the svg element as its child. Otherwise the element
		// is only created from the given document.
		if(document == null) {
			document = Xml.createDocument();
			svg = document.createElement$("svg");
			document.addChild(svg);
		} else {
			svg = document.createElement$("svg");
		}
		
		WXmlUtils.setAttribute(svg, "xmlns", "http://www.w3.org/2000/svg");
		element = svg;
	}

	/**
	 * Width and height are ignored. endTranslate must receive the same x,y to restore the origin.
	 */
	public void beginTranslate(int x, int y, int width, int height) {
		this.x += x;
		this.y += y;
	}
	
	public void endTranslate(int x, int y, int width, int height) {
		this.x -= x;
		this.y -= y;		
	}
	
	private void drawLineWithType(int x1, int y1, int x2, int y2, String type) {
		Xml line = svg.createElement$("line");
		WXmlUtils.setAttribute(line, "x1", "" + (x + x1));
		WXmlUtils.setAttribute(line, "x2", "" + (x + x2));
		WXmlUtils.setAttribute(line, "y1", "" + (y + y1));
		WXmlUtils.setAttribute(line, "y2", "" + (y + y2));
		WXmlUtils.setAttribute(line, "stroke", getHTMLColor());
		WXmlUtils.setAttribute(line, "stroke-width", strokeWidth + "");
		
		if(type.equals(TYPE_DASHED)) {
			// Dash and gap scale with the stroke: width 2 gives "4,4" for dashed and "2,2" for
			// dotted; solid gets no dasharray.
			WXmlUtils.setAttribute(line, "stroke-dasharray", getLineWidth() * 2 + "," + getLineWidth() * 2);
		} else if(type.equals(TYPE_DOTTED)) {
			WXmlUtils.setAttribute(line, "stroke-dasharray", getLineWidth() + "," + getLineWidth());			
		}

		element.addChild(line);
	}
	
	public void drawPolyline(int x0, int y0, int[] px, int[] py, int length) {
		Xml poly = svg.createElement$("polyline");
		WXmlUtils.setAttribute(poly, "fill", "none");
		WXmlUtils.setAttribute(poly, "stroke", getHTMLColor());
		WXmlUtils.setAttribute(poly, "stroke-width", getLineWidth() + "");
		// Points are written unshifted, and the origin plus x0,y0 go into a translate transform.
		// Only the first length entries of px and py are read.
		if(this.x != 0d || this.y != 0d) {
			WXmlUtils.setAttribute(poly, "transform", "translate(" + (this.x + x0) + "," + (this.y + y0) + ")");
		}
		
		StringBuf points = new StringBuf();
		for(int i = 0; i < length; i++) {
			if(i > 0) {
				points.add(" ");
			}
			points.add(px[i] + "");				
			points.add(",");
			points.add(py[i] + "");				
		}
		WXmlUtils.setAttribute(poly, "points", points.toString());
		
		element.addChild(poly);
	}
	
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		int lineWidth = getLineWidth();	
		
		double halfLineWidth = ((double) lineWidth) / 2d;
		// The box shrinks by the line width so the stroke stays inside it. For example, with box
		// 0,0,20,10, line width 2 and origin 0.5: ox=oy=1.5, rx=9, ry=4.
		double ox = this.x + x + halfLineWidth;
		double oy = this.y + y + halfLineWidth;
		width = width - lineWidth;
		height = height - lineWidth;		
		double rx = ((double) width) / 2d;
		double ry = ((double) height) / 2d;
		double alpha = startAngle * PI / 180d;
		double beta = (startAngle + arcAngle) * PI / 180d;
		
		// Start point on the ellipse. With start 0 and arc 90 from the example: sx=19.5, sy=5.5.
		// SVG y grows downward, so positive angles turn clockwise on screen.
		double sx = ox + rx * (1 + Math.cos(alpha));
		double sy = oy + ry * (1 + Math.sin(alpha));
		
		// Offset from start to end for the relative arc; in the example it is -9,4.
		double rex = (rx * (Math.cos(beta) - Math.cos(alpha)));
		double rey = (ry * (Math.sin(beta) - Math.sin(alpha)));
		
		// Arcs of 180 degrees or more in either direction need the large-arc flag; a non-negative
		// arc sweeps in the positive-angle direction.
		int largeArcFlag = (arcAngle >= 180 || arcAngle <= -180) ? 1 : 0;
		int sweepFlag = (arcAngle >= 0) ? 1 : 0;
		
		Xml path = svg.createElement$("path");
		WXmlUtils.setAttribute(path, "fill", "none");
		WXmlUtils.setAttribute(path, "stroke", getHTMLColor());
		WXmlUtils.setAttribute(path, "stroke-width", lineWidth + "");
		StringBuf s = new StringBuf();
		s.add("M");
		s.add(sx);
		s.add(",");
		s.add(sy);
		s.add(" ");
		// relative elliptical arc: radii, rotation, flags, end point offset
		s.add("a");
		s.add(rx);
		s.add(",");
		s.add(ry);
		s.add(" ");
		s.add("0");
		s.add(" ");
		s.add(largeArcFlag + "");
		s.add(",");
		s.add(sweepFlag + "");
		s.add(" ");
		s.add(rex);
		s.add(",");
		s.add(rey);
		
		WXmlUtils.setAttribute(path, "d", s.toString());
		element.addChild(path);
	}

	public int getLineWidth() {
		return strokeWidth;
	}

	public void fillRect(int x, int y, int width, int height) {
		Xml rect = svg.createElement$("rect");
		WXmlUtils.setAttribute(rect, "x", "" + (this.x + x));
		WXmlUtils.setAttribute(rect, "y", "" + (this.y + y));
		// Only the position is shifted; width and height are written as given.
		WXmlUtils.setAttribute(rect, "width", "" + width);
		WXmlUtils.setAttribute(rect, "height", "" + height);
		WXmlUtils.setAttribute(rect, "fill", getHTMLColor());
		element.addChild(rect);
	}

	public void drawText(int id, String fontName, String t, int x, int y, int b) {
		Xml text = svg.createElement$("text");
		WXmlUtils.setAttribute(text, "x", (this.x + x) + "");
		// b is added because SVG places text by its baseline.
		WXmlUtils.setAttribute(text, "y", (this.y + y + b) + "");		
		useFont(fontName);
		WXmlUtils.setAttribute(text, "font-family", getCssFontFamily(fontName));
		WXmlUtils.setAttribute(text, "font-size", currentTotalFontSize + "");
		
		if(currentBold) {
			WXmlUtils.setAttribute(text, "font-weight", "bold");
		}
		if(currentItalic) {
			WXmlUtils.setAttribute(text, "font-style", "italic");
		}
		// Colour 0 writes no fill, leaving the SVG default black.
		if(currentColor != 0) {
			WXmlUtils.setAttribute(text, "fill", getHTMLColor());
		}
		
		Xml inner = WXmlUtils.createPCData(text, t);
		text.addChild(inner);
		element.addChild(text);
	}
	
	public String[] getFonts() {
		return this.graphics.getFonts();
	}

	public boolean fontExists(String fontFamily) {
		return this.graphics.fontExists(fontFamily);
	}

	public int[] getMetrics(String fontName, String str) {
		int[] m = this.graphics.getMetrics(fontName, str);

		// For example, total size 16 turns a width of 500 into 8. The wrapped context's array is
		// changed in place.
		double factor = ((double) currentTotalFontSize) / ((double) BASE_FONT_SIZE);
		m[0] = (int)Math.round((double)m[0] * factor);
		m[1] = (int)Math.round((double)m[1] * factor);
		m[2] = (int)Math.round((double)m[2] * factor);
		
		return m;
	}

	public boolean canDisplay(String fontName, int c) {
		return this.graphics.canDisplay(fontName, c);
	}

	/**
	 * c's flag mask marks which fields changed, so only those replace the current values; bold,
	 * italic and line width are read from s.
	 */
	public void setStyle(BoxStyleInterface s, BoxStyleInterface c) {
		if (c.isFlagMask(BoxStyle.PROPORTIONAL_SIZE_FLAG)) {
			currentP = c.getP();
		}
		
		if (c.isFlagMask(BoxStyle.PIXELS_SIZE_FLAG)) {
			currentFontSize = c.getFontSize();
		}
		
		if (c.isFlagMask(BoxStyle.ZOOM_FLAG)) {
			currentZoom = c.getZoom();
		}
		
		if(c.isFlagMask(BoxStyle.COLOR_FLAG)) {
			currentColor = c.getColor();
		}
		
		// Truncated product: size 16, zoom 1.5 and P 50 give 12.
		currentTotalFontSize = (int) ((currentFontSize) * (currentZoom) * currentP / 100.0);
		
		if (c.isFlagMask(BoxStyle.LINE_WIDTH_FLAG) || c.isFlagMask(BoxStyle.ZOOM_FLAG)) {
			// Never below 1: line width 1 at zoom 0.5 gives 1.
			strokeWidth = (int) Math.max(s.getLineWidth() * currentZoom, 1);
        }
		
		BoxStyle b = new BoxStyle();
		
		currentBold = s.isFlag(BoxStyle.BOLD_FLAG);
		b.setFlag(BoxStyle.BOLD_FLAG, currentBold);
		
		currentItalic = s.isFlag(BoxStyle.ITALIC_FLAG);
		b.setFlag(BoxStyle.ITALIC_FLAG, currentItalic);
		
		if (c.isFlagMask(BoxStyle.FONT_FAMILY_FLAG)) {
			currentFontFamily = c.getFontFamily();
			b.setFontFamily(currentFontFamily);		
		}
		
		// Only bold, italic and, when flagged, the family are passed on, so the wrapped context
		// keeps the base size from the constructor.
		this.graphics.setStyle(b, b);
	}
	
	public void drawHorizontalLine(int id, int x, int y, int w) {
		drawLine(x, y, x + w + carry(w), y);
	}

	public void drawVerticalLine(int id, int x, int y, int h) {
		drawLine(x, y, x, y + h + carry(h));
	}
	
	public void drawLine(int x1, int y1, int x2, int y2) {
		drawLineWithType(x1, y1, x2, y2, TYPE_SOLID);
	}

	public void drawHorizontalLineWithType(int id, int x, int y, int w, String type) {
		drawLineWithType(x, y, x + w + carry(w), y, type);		
	}

	public void drawVerticalLineWithType(int id, int x, int y, int h, String type) {
		drawLineWithType(x, y, x, y + h + carry(h), type);
	}

	/**
	 * Pulls the far end one pixel back toward the start: w=5 ends at x+4, w=-5 at x-4, and w=0 at
	 * x+1.
	 */
	private int carry(int l) {
		return (l > 0) ? -1 : 1;
	}

	/**
	 * Alpha is dropped: 0xFF336699 becomes "#336699".
	 */
	private String getHTMLColor() {
		String s = "#";
		s = s + StringTools.hex(((currentColor >> 16) & 0xFF), 2);
		s = s + StringTools.hex(((currentColor >> 8) & 0xFF), 2);
		s = s + StringTools.hex(((currentColor >> 0) & 0xFF), 2);
		return s.toString();
	}
	
	private void addCustomFont(String font, String file) {
		// Each rule is stored under its font name; getSVG emits only the names that useFont has
		// marked.
		cssFonts.set(font, "@font-face {\n"
				+ "  font-family: '" + font + "';\n"
				+ "  src: url('" + getFontURL(file) + "') format('truetype');\n"
				+ "  font-weight: normal;\n"
				+ "  font-style: normal;\n"
				+ "}\n");
	}


	public boolean selects(String selector) {
		return this.graphics.selects(selector);
	}

	public void includeStyles(boolean includeStyles) {
		this.includeStyle = includeStyles;
	}

	public Xml getSVG() {		
		// The first child is reused if it is defs, and its first child if it is style; otherwise
		// new ones are inserted at index 0. The style text is rebuilt on every call, so repeated
		// calls do not duplicate rules.
		if(includeStyle) {
			Iterator<Xml> it = svg.elements();
			Xml defs = it.hasNext()? it.next() : null;
			
			if (defs == null || !defs.nodeName.equals("defs")) {
				defs = svg.createElement$("defs");
				svg.insertChild(defs, 0);
			}
			
			it = defs.elements();
			Xml style = it.hasNext()? it.next() : null;
			
			if (style == null || !style.nodeName.equals("style")) {
				style = svg.createElement$("style");
				style.set("type", "text/css");
				defs.insertChild(style, 0);
			}

			while(style.firstChild() != null) {
				style.removeChild(style.firstChild());
			}
			
			StringBuf cssstyles = new StringBuf();				
			Iterator<String> keys = usedCssFonts.keys();
			while(keys.hasNext()) {
				cssstyles.add(cssFonts.get(keys.next()));
			}
			
			style.addChild(WXmlUtils.createPCData(svg, cssstyles.toString()));
		}		
		return svg;
	}

	public void setIncludeStyle(boolean include) {
		this.includeStyle = include;
	}
	
	private String getFontURL(String file) {
		if(fontBaseURL != null) {
			return fontBaseURL + file;
		}
		
		return file;
	}
	
	private void useFont(String fontName) {
		// Names without a stored @font-face rule are ignored.
		if (cssFonts.exists(fontName) && !usedCssFonts.exists(fontName)) {
			usedCssFonts.set(fontName, "true");
		}
	}
	
	/**
	 * Adds a generic fallback family. "Arial" becomes "Arial, sans-serif", "TimesNewRomanForZ"
	 * becomes "Times New Roman, serif", "Courier New" becomes "Courier New, monospace", and
	 * unknown names are returned unchanged.
	 */
	private String getCssFontFamily(String fontName) {	
		if (fontName.equals("TimesNewRomanForZ")) {
			fontName = "Times New Roman";
		}
		
		String[] sans = new String[] { "Arial", "Lucida Sans", "Helvetica", "Tahoma", "DejaVu LGC Sans", "Geneva", "Verdana" };		
		for (int i = 0; i < sans.length; ++i) {
			if (fontName.equals(sans[i])) {
				return fontName + ", sans-serif";
			}
		}
		
		String[] serif = new String[] { "Times New Roman", "FreeSerif", "Times" };		
		for (int i = 0; i < serif.length; ++i) {
			if (fontName.equals(serif[i]))
				return fontName + ", serif";
		}		
		
		String[] mono = new String[] { "Courier New", "FreeMono", "Courier" };		
		for (int i = 0; i < serif.length; ++i) {
			if (fontName.equals(mono[i]))
				return fontName + ", monospace";
		}		
		
		return fontName;
	}
}
