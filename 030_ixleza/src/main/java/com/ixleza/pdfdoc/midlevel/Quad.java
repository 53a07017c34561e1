/*
 * Holds the four corner points of a quadrilateral as float points. It can be built from a
 * rectangle, from four points, or from eight coordinates laid out x1,y1 through x4,y4. getBounds
 * derives the axis-aligned rectangle that encloses all four corners.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

@AtalaInternal
public class Quad {
    public Quad(Rectangle2D.Float r) {
        // Taking min and max handles negative sizes. For example, y 10 with height -4 gives y 6
        // and maxy 10. Corners run from the top-left: (minx,miny), (maxx,miny), (maxx,maxy),
        // (minx,maxy).
        float y = (float) Math.min(r.getY(), r.getY() + r.getHeight());
        float maxy = (float) Math.max(r.getY(), r.getY() + r.getHeight());
        float x = (float) Math.min(r.getX(), r.getX() + r.getWidth());
        float maxx = (float) Math.max(r.getX(), r.getX() + r.getWidth());

        p1 = new Point2D.Float(x, y);
        p2 = new Point2D.Float(maxx, y);
        p3 = new Point2D.Float(maxx, maxy);
        p4 = new Point2D.Float(x, maxy);
    }

    public Quad(Point2D.Float p1, Point2D.Float p2, Point2D.Float p3, Point2D.Float p4) {
        // Cloning means later changes to the caller's points do not alter this quad. The setters,
        // by contrast, store the given object itself.
        this.p1 = (Point2D.Float) p1.clone();
        this.p2 = (Point2D.Float) p2.clone();
        this.p3 = (Point2D.Float) p3.clone();
        this.p4 = (Point2D.Float) p4.clone();
    }

    public Quad(float[] arr) {
        // The array must hold exactly eight values, one x,y pair per corner in p1..p4 order.
        if (arr.length != 8)
            throw new IllegalArgumentException(strings[2]);
        p1 = new Point2D.Float(arr[0], arr[1]);
        p2 = new Point2D.Float(arr[2], arr[3]);
        p3 = new Point2D.Float(arr[4], arr[5]);
        p4 = new Point2D.Float(arr[6], arr[7]);
    }

    public Quad(double[] arr) {
        if (arr.length != 8)
            throw new IllegalArgumentException(strings[0]);
        // Casting doubles to float may lose precision.
        p1 = new Point2D.Float((float) arr[0], (float) arr[1]);
        p2 = new Point2D.Float((float) arr[2], (float) arr[3]);
        p3 = new Point2D.Float((float) arr[4], (float) arr[5]);
        p4 = new Point2D.Float((float) arr[6], (float) arr[7]);
    }

    public Quad(double arr[], int offset) {
        // eight values must be available starting at offset
        if (arr.length - offset < 8)
            throw new IllegalArgumentException(strings[1]);
        p1 = new Point2D.Float((float) arr[offset + 0], (float) arr[offset + 1]);
        p2 = new Point2D.Float((float) arr[offset + 2], (float) arr[offset + 3]);
        p3 = new Point2D.Float((float) arr[offset + 4], (float) arr[offset + 5]);
        p4 = new Point2D.Float((float) arr[offset + 6], (float) arr[offset + 7]);
    }

    public Rectangle2D.Float getBounds() {
        // For example, corners (0,0), (4,1), (5,5) and (1,4) give x 0, y 0, width 5, height 5,
        // whatever the corner order.
        float x = (float) Math.min(Math.min(p1.getX(), p2.getX()), Math.min(p3.getX(), p4.getX()));
        float y = (float) Math.min(Math.min(p1.getY(), p2.getY()), Math.min(p3.getY(), p4.getY()));
        float maxx = (float) Math.max(Math.max(p1.getX(), p2.getX()), Math.max(p3.getX(), p4.getX()));
        float maxy = (float) Math.max(Math.max(p1.getY(), p2.getY()), Math.max(p3.getY(), p4.getY()));
        return new Rectangle2D.Float(x, y, maxx - x, maxy - y);
    }

    public final Point2D.Float getP1() {
        // The getters return the stored point, not a copy, so changing it changes this quad.
        return p1;
    }

    public final void setP1(Point2D.Float p1) {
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

    /**
     * The corner fields are package-private, so classes in this package can read and replace them
     * directly.
     */
    Point2D.Float p1;
    Point2D.Float p2;
    Point2D.Float p3;
    Point2D.Float p4;
    /**
     * Messages for the IllegalArgumentExceptions thrown by the array constructors, filled once by
     * the static block below.
     */
    private static final String[] strings;
    static {
        // decode the XOR-obfuscated message strings
        String[] encoded = { "", "", "" };
        String[] ss = new String[3];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int k = 0; k < cs.length; k++) {
                int key;
                switch (k % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 44;
                    break;
                }
                cs[k] = (char) (cs[k] ^ key);
            }
            ss[n] = new String(cs).intern();
        }
        strings = ss;
    }
}
