package com.braberex.util.graphics;

/**
 * Class to which drawing operations are taken to the implementation of the
 * actual technology
 **/
public interface ClientGraphicsContext {
	/**
	 * It has to be called when a graphic operations are going to start
	 * 
	 * @param x0:
	 *   X coord of the origin
	 * @param y0:
	 *   Y coord of the origin
	 * @param width:
	 *   Width of the object we want to draw
	 * @param height:
	 *   Height of the object we want to draw
	 **/
	public void beginTranslate(int x0, int y0, int width, int height);
	/**
	 * To end a translation
	 * 
	 * @param x:
	 *   X coord of the origin
	 * @param y:
	 *   Y coord of the origin
	 * @param width:
	 *   Width of the object we want to draw
	 * @param height:
	 *   Height of the object we want to draw
	 **/
	public void endTranslate(int x, int y, int width, int height);
	/**
	 * Just a line
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 **/
	public void drawLine(int x1, int y1, int x2, int y2);
	/**
	 * Draws only text
	 * 
	 * @param id
	 * @param fontName:
	 *   The type of font to draw
	 * @param text
	 * @param x:
	 *   X coord
	 * @param y:
	 *   Y coord
	 * @param baseline
	 **/
	public void drawText(int id, String fontName, String text, int x,
			int y, int baseline);
	/**
	 * 
	 * @param x:
	 *   X coord of the origin
	 * @param y:
	 *   Y coord of the origin
	 **/
	public void drawHorizontalLine(int id, int x, int y, int length);
	/**
	 *  
	 * @param id
	 * @param x
	 * @param y
	 * @param length
	 **/
	public void drawVerticalLine(int id, int x, int y, int length);
	/**
	 * Horizontal line of the given type
	 * @param id
	 * @param x
	 * @param y
	 * @param length
	 * @param type
	 **/
	public void drawHorizontalLineWithType(int id, int x, int y, int length, String type);
	/**
	 * 
	 * @param id
	 * @param x
	 * @param y
	 * @param length
	 * @param type
	 **/
	public void drawVerticalLineWithType(int id, int x, int y, int length, String type);
	
	// < - - additional methods - - >
	
	
	/** The graphics context is reset when starting drawing an expression. However it must be set when
	 * starting to draw each node of the tree.
	 * 
	 * @param current Current style of the container box we draw. Implementor should not change this.
	 * @param parent Non building style of the parent box we draw
	 **/
	public void setStyle(BoxStyleInterface current,
			               BoxStyleInterface parent);
	
	/** This method is called to check if a string can be written with a type of font using the
	 * techology font database
	 * @param fontName
	 * @param c
	 **/
	public boolean canDisplay(String fontName, int c);
	
	
	public String[] getFonts();
	public void drawPolyline(int x, int y, int[] xList, int[] yList,
			                     int npoints);
	
	/**
	 * Has no parameters; BoxStyleInterface exposes a getLineWidth of its own.
	 */
	public int getLineWidth();
	/**
	 * Draws an arc from startAngle spanning arcAngle
	 **/
	public void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle);
	/**
	 * Filled rectangle
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 **/
	public void fillRect(int x, int y, int width, int height);
	
	
	/**
	 * @param identifier identifier of the font
	 * 
	 *  This method checks whether the font "identifier" is available via client or not.
	 *  
	 * @return  true if the font exists and must be taken from client, false otherwise
	 **/
	public boolean fontExists(String identifier);
	
	/**
	 * @param identifier identifier of the font
	 * 
	 *  This method checks whether the font "identifier" is mapped to any existing font.
	 *  
	 * @return  true is the font name is mapped to other font, so no action is taken
	 **/
	public boolean selects(String identifier);
	
	/**
	 * @param fontName font face used to measure the text
	 * @param text text to be measured
	 * @return the metrics of the text
	 **/
	public int[] getMetrics(String fontName, String text);
}
