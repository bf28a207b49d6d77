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
	 * @param width2:
	 *   Width of the object we want to draw
	 * @param height2:
	 *   Height of the object we want to draw
	 **/
	public void beginTranslate(int x0, int y0, int width2, int height2);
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
	 * @param x0
	 * @param y0
	 * @param width2
	 * @param y02
	 **/
	public void drawLine(int x0, int y0, int width2, int y02);
	/**
	 * Draws only text
	 * 
	 * @param x:
	 *   X coord
	 * @param text
	 * @param fontFamily:
	 *   The type of font to draw
	 * @param y:
	 *   Y coord
	 * @param fontSize
	 * @param baseline
	 **/
	public void drawText(int x, String text, String fontFamily, int y,
			int fontSize, int baseline);
	/**
	 * 
	 * @param x:
	 *   X coord of the origin
	 * @param y:
	 *   Y coord of the origin
	 **/
	public void drawHorizontalLine(int x, int y, int length, int thickness);
	/**
	 *  
	 * @param x
	 * @param y
	 * @param length
	 * @param thickness
	 **/
	public void drawVerticalLine(int x, int y, int length, int thickness);
	/**
	 * Horizontal line of the given type
	 * @param x
	 * @param y
	 * @param length
	 * @param thickness
	 * @param type
	 **/
	public void drawHorizontalLineWithType(int x, int y, int length, int thickness, String type);
	/**
	 * 
	 * @param x
	 * @param y
	 * @param length
	 * @param height
	 * @param type
	 **/
	public void drawVerticalLineWithType(int x, int y, int length, int height, String type);
	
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
	 * @param text
	 * @param fontFamily
	 **/
	public boolean canDisplay(String text, int fontFamily);
	
	
	/**
	 * canDisplay identifies a font by an int, while fontExists, selects and getMetrics take a font
	 * name string.
	 */
	public String[] getFonts();
	public void drawPolyline(int x, int y, int[] xList, int[] yList,
			                     int npoints);
	
	/**
	 * Has no parameters; BoxStyleInterface exposes a getLineWidth of its own.
	 */
	public int getLineWidth();
	/**
	 * Draws an arc from angle spanning arcAngle
	 **/
	public void drawArc(int arg0, int arg1, int arg2, int arg3, int angle,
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
	 * @param text text to be measured
	 * @param tentativeFontFace font face used to measure the text
	 * @return the metrics of the text
	 **/
	public int[] getMetrics(String text, String tentativeFontFace);
}
