/*
 * Holds four corner points and computes their axis-aligned bounding box. The constructors fill the
 * corners from a rectangle, from cloned points, or from eight x,y values taken in p1 to p4 order.
 * The getters and setters pass the point objects themselves, so changes made through them alter
 * this quadrilateral.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Describes the coordinates of a quadrilateral
 */
@AtalaInternal public class Quadrilateral {
	
	/**
	 * getBounds treats these as an unordered set; the rectangle constructor fills them as
	 * (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY).
	 */
	Point2D.Float p1, p2, p3, p4;
	
	
	private static final String[] messages;
	static{
		String key	= "F3>c)";
		String[] data	= {
				""
,				""
,				""
,				};
		for(int i = 0; i < data.length; i++){
			StringBuffer buff	= new StringBuffer();
			char[] temp	= data[i].toCharArray();
			for(int ii = 0; ii < temp.length; ii++){
				int ch	= temp[ii];
				ch	= ch ^ key.charAt(ii%key.length());
				buff.append((char)ch);
				
			}
			data[i]	= buff.toString().intern();
		}
		messages	= data;
	}
	
	/**
	 * Normalises negative width or height: x=10 with width=-4 gives minX=6 and maxX=10, so the
	 * corners come out in the same order as for a positive width.
	 */
	public Quadrilateral(Rectangle2D.Float rect){
		float minY = (float)Math.min(rect.getY(), rect.getY()+rect.getHeight());
		float maxY = (float)Math.max(rect.getY(), rect.getY()+rect.getHeight());
		float minX = (float)Math.min(rect.getX(), rect.getX()+rect.getWidth());
		float maxX = (float)Math.max(rect.getX(), rect.getX()+rect.getWidth());
		this.p1 = new Point2D.Float(minX, minY);
		this.p2 = new Point2D.Float(maxX, minY);
		this.p3 = new Point2D.Float(maxX, maxY);
		this.p4 = new Point2D.Float(minX, maxY);
	}
	
	/**
	 * Creates a new <code>Quadrilateral</code> from copies of the specified <code>Point2D.Float</code>s.
	 * Order of corners doesn't matter for <code>getBounds</code>.
	 */
	public Quadrilateral(Point2D.Float p1, Point2D.Float p2, Point2D.Float p3, Point2D.Float p4){
		// The points are cloned so that later edits to the caller's points don't move these
		// corners.
		this.p1 = (Point2D.Float)p1.clone();
		this.p2 = (Point2D.Float)p2.clone();
		this.p3 = (Point2D.Float)p3.clone();
		this.p4 = (Point2D.Float)p4.clone();
	}
	
	public Quadrilateral(float[] coordinates){
	    // The array is read as x1,y1,x2,y2 and so on; any length other than eight is rejected
	    // rather than partly used.
	    if(coordinates.length != 8)
	        throw new IllegalArgumentException(messages[2]);
	    
	    p1	= new Point2D.Float(coordinates[0], coordinates[1]);
	    p2	= new Point2D.Float(coordinates[2], coordinates[3]);
	    p3	= new Point2D.Float(coordinates[4], coordinates[5]);
	    p4	= new Point2D.Float(coordinates[6], coordinates[7]);
	}
	
    public Quadrilateral(double[] coordinates){
        if(coordinates.length != 8)
            throw new IllegalArgumentException(messages[0]);
        
        // Each value is narrowed to float, so precision beyond float is lost.
        p1	= new Point2D.Float((float)coordinates[0], (float)coordinates[1]);
        p2	= new Point2D.Float((float)coordinates[2], (float)coordinates[3]);
        p3	= new Point2D.Float((float)coordinates[4], (float)coordinates[5]);
        p4	= new Point2D.Float((float)coordinates[6], (float)coordinates[7]);
    }
    
    /**
     * Reads the eight values starting at offset and ignores any after them. For a length of 10,
     * offsets 0 to 2 are accepted, while offset 3 leaves only 7 values and throws.
     */
    public Quadrilateral(double[] coordinates, int offset){
        // eight values are needed starting at offset
        if(offset < 0 || coordinates.length - offset < 8)
            throw new IllegalArgumentException(messages[1]);
        
        p1	= new Point2D.Float((float)coordinates[offset+0], (float)coordinates[offset+1]);
        p2	= new Point2D.Float((float)coordinates[offset+2], (float)coordinates[offset+3]);
        p3	= new Point2D.Float((float)coordinates[offset+4], (float)coordinates[offset+5]);
        p4	= new Point2D.Float((float)coordinates[offset+6], (float)coordinates[offset+7]);
    }
    
	
	/**
	 * Takes the min and max of the four x and y values, so corner order does not matter. For
	 * example, corners (0,0), (4,1), (3,5), (-1,2) give x=-1, y=0, width 5 and height 5.
	 */
	public Rectangle2D.Float getBounds(){
		float minX = (float)Math.min(Math.min(p1.getX(), p2.getX()), Math.min(p3.getX(), p4.getX()));
		float minY = (float)Math.min(Math.min(p1.getY(), p2.getY()), Math.min(p3.getY(), p4.getY()));
		float maxX = (float)Math.max(Math.max(p1.getX(), p2.getX()), Math.max(p3.getX(), p4.getX()));
		float maxY = (float)Math.max(Math.max(p1.getY(), p2.getY()), Math.max(p3.getY(), p4.getY()));
		return new Rectangle2D.Float(minX, minY, maxX-minX, maxY-minY);
	}
	
	/**
	 * @return the p1
	 */
	public final Point2D.Float getP1() {
		// Returns the stored point, not a copy, so moving it changes this quadrilateral and its
		// bounds.
		return p1;
	}

	/**
	 * @param p1 the p1 to set
	 */
	public final void setP1(Point2D.Float p1) {
		// Stores the given point without cloning, unlike the four-point constructor, so later
		// edits by the caller show through.
		this.p1 = p1;
	}

	/**
	 * @return the p2
	 */
	public final Point2D.Float getP2() {
		return p2;
	}

	/**
	 * @param p2 the p2 to set
	 */
	public final void setP2(Point2D.Float p2) {
		this.p2 = p2;
	}

	/**
	 * @return the p3
	 */
	public final Point2D.Float getP3() {
		return p3;
	}

	/**
	 * @param p3 the p3 to set
	 */
	public final void setP3(Point2D.Float p3) {
		this.p3 = p3;
	}

	/**
	 * @return the p4
	 */
	public final Point2D.Float getP4() {
		return p4;
	}

	/**
	 * @param p4 the p4 to set
	 */
	public final void setP4(Point2D.Float p4) {
		this.p4 = p4;
	}
}
