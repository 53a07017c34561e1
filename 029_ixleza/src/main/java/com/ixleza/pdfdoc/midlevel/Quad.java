/*
 * Holds a four-cornered shape as four float points. It can be built from a rectangle, from four
 * points, or from a flat list of eight coordinates read as x,y pairs for p1 through p4. getBounds
 * turns the points back into the axis-aligned rectangle that encloses them. The point constructor
 * stores copies, while the getters and setters hand out and keep the stored objects themselves, so
 * editing a returned point changes the quad.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

@AtalaInternal
public class Quad {
    Point2D.Float p1;
    Point2D.Float p2;
    Point2D.Float p3;
    Point2D.Float p4;
    /**
     * Error texts used by the array constructors, at indexes 0 to 2.
     */
    private static final String[] messages;

    public Quad(Rectangle2D.Float rect) {
        // Min and max handle a negative width or height; for x=10, y=20, width=-4 and height=5
        // this gives x from 6 to 10 and y from 20 to 25.
        float minY = (float)Math.min(rect.getY(), rect.getY()+rect.getHeight());
        float maxY = (float)Math.max(rect.getY(), rect.getY()+rect.getHeight());
        float minX = (float)Math.min(rect.getX(), rect.getX()+rect.getWidth());
        float maxX = (float)Math.max(rect.getX(), rect.getX()+rect.getWidth());
        // Corners go around the rectangle starting from the minimum corner: (6,20), (10,20),
        // (10,25), (6,25) in the example above.
        p1 = new Point2D.Float(minX, minY);
        p2 = new Point2D.Float(maxX, minY);
        p3 = new Point2D.Float(maxX, maxY);
        p4 = new Point2D.Float(minX, maxY);
    }

    public Quad(Point2D.Float p1, Point2D.Float p2, Point2D.Float p3, Point2D.Float p4) {
        // Points are cloned so later changes to the caller's objects do not move this quad; a null
        // point throws NullPointerException.
        this.p1 = (Point2D.Float)p1.clone();
        this.p2 = (Point2D.Float)p2.clone();
        this.p3 = (Point2D.Float)p3.clone();
        this.p4 = (Point2D.Float)p4.clone();
    }

    public Quad(float[] floatArray) {
        // Exactly eight values are required, read as x1, y1, x2, y2, x3, y3, x4, y4.
        if(floatArray.length != 8) throw new IllegalArgumentException(messages[2]);
        this.p1 = new Point2D.Float(floatArray[0], floatArray[1]);
        this.p2 = new Point2D.Float(floatArray[2], floatArray[3]);
        this.p3 = new Point2D.Float(floatArray[4], floatArray[5]);
        this.p4 = new Point2D.Float(floatArray[6], floatArray[7]);
    }

    public Quad(double[] doubleArray) {
        if(doubleArray.length != 8) throw new IllegalArgumentException(messages[1]);
        // Each double is narrowed to float, so precision beyond float is lost.
        this.p1 = new Point2D.Float((float)doubleArray[0], (float)doubleArray[1]);
        this.p2 = new Point2D.Float((float)doubleArray[2], (float)doubleArray[3]);
        this.p3 = new Point2D.Float((float)doubleArray[4], (float)doubleArray[5]);
        this.p4 = new Point2D.Float((float)doubleArray[6], (float)doubleArray[7]);
    }

    public Quad(double[] doubleArray, int offset) {
        // At least eight values must remain from offset, and extra trailing values are ignored.
        // With length 10, offset 2 uses indices 2 to 9, while offset 3 leaves 7 and throws.
        if(doubleArray.length - offset < 8) throw new IllegalArgumentException(messages[0]);
        this.p1 = new Point2D.Float((float)doubleArray[offset+0], (float)doubleArray[offset+1]);
        this.p2 = new Point2D.Float((float)doubleArray[offset+2], (float)doubleArray[offset+3]);
        this.p3 = new Point2D.Float((float)doubleArray[offset+4], (float)doubleArray[offset+5]);
        this.p4 = new Point2D.Float((float)doubleArray[offset+6], (float)doubleArray[offset+7]);
    }

    public Rectangle2D.Float getBounds() {
        // Each bound is the min or max over all four points, so the box is right whatever order
        // the corners are in; for (0,0), (4,1), (3,5), (-1,2) it is x=-1, y=0, width 5, height 5.
        float minX = (float)Math.min(Math.min(p1.getX(), p2.getX()), Math.min(p3.getX(), p4.getX()));
        float minY = (float)Math.min(Math.min(p1.getY(), p2.getY()), Math.min(p3.getY(), p4.getY()));
        float maxX = (float)Math.max(Math.max(p1.getX(), p2.getX()), Math.max(p3.getX(), p4.getX()));
        float maxY = (float)Math.max(Math.max(p1.getY(), p2.getY()), Math.max(p3.getY(), p4.getY()));
        // Width and height come out non-negative, since each max is taken over the same values as
        // its min.
        return new Rectangle2D.Float(minX, minY, maxX-minX, maxY-minY);
    }

    public final Point2D.Float getP1() {
        // Returns the stored point itself, not a copy, so changes to it change the quad.
        return p1;
    }

    public final void setP1(Point2D.Float p1) {
        // Stores the given object as is, without cloning, unlike the four-point constructor; a
        // null here makes getBounds throw.
        this.p1 = p1;
    }

    public final Point2D.Float getP2() {
        return p2;
    }

    public final void setP2(Point2D.Float p2) {
        this.p2 = p2;
    }

    public final Point2D.Float getP3() {
        return p3;
    }

    public final void setP3(Point2D.Float p3) {
        this.p3 = p3;
    }

    public final Point2D.Float getP4() {
        return p4;
    }

    public final void setP4(Point2D.Float p4) {
        this.p4 = p4;
    }

    // Decodes the message table.
    static {
        String[] decoded = new String[3];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        decode: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int ready;
            if (length <= 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 24;
                                break;
                            case 1:
                                key = 123;
                                break;
                            case 2:
                                key = 31;
                                break;
                            case 3:
                                key = 67;
                                break;
                            default:
                                key = 122;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    ready = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    int at = limit;
                    switch (currentCase) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            nextCase = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            messages = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue decode;
                    }
                }
                ready = 0;
            }
        }
    }


}
