/*
 * Draws a horizontal slider for an integer value running from 1 to a maximum: a light grey
 * background, a caption with the value and maximum along the bottom, a thin track near the top and
 * a ringed thumb placed in proportion to the value. Mouse motion and button events go to
 * SliderDragListener and SliderMouseListener, each given this panel and the SliderOwner. Package
 * classes reach the value, maximum and dragging flag through static helpers that change fields
 * without repainting, while setValue and setMaximum are the public entry points.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

import javax.swing.JPanel;

class SliderPanel extends JPanel {

    /**
     * Starts at 1, the left end of the track; setMaximum also puts it back to 1 when the maximum
     * changes.
     */
    private int value = 1;
    private int maximum = 100;

    /**
     * With both margins at 9 pixels, the track runs from x = 9 to width - 9 and the thumb centre
     * stays in the same range.
     */
    private static final int trackMargin = 9;
    private static final int thumbMargin = 9;

    private boolean dragging;

    final SliderOwner owner;

    SliderPanel(final SliderOwner owner) {
        super();

        this.owner = owner;

        addMouseMotionListener(new SliderDragListener(this,owner));
        addMouseListener(new SliderMouseListener(this,owner));
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int width = getWidth();
        int height = getHeight();
        g2.setPaint(new Color(240, 240, 240));

        g2.fillRect(0, 0, width, height);

        g2.setPaint(Color.BLACK);
        // The caption is message(strings[0]) + value + message(strings[1]) + maximum, with its
        // baseline 3 pixels above the bottom edge.
        g2.drawString(org.jpedal.utils.Messages.getMessage(strings[0]) + value + org.jpedal.utils.Messages.getMessage(strings[1]) + maximum, 2, height - 3);

        g2.setPaint(Color.LIGHT_GRAY);
        // The bar starts at x = 10 and is width - 19 wide, so it ends at width - 9; the grey line
        // drawn next at y = 12 runs through its middle row.
        g2.fillRect(trackMargin + 1, 11, width - (trackMargin * 2) - 1, 3);

        g2.setPaint(Color.GRAY);
        g2.drawLine(trackMargin, 12, width - trackMargin, 12);

        // Maps value 1..maximum linearly onto 9..width - 9; with width 200 and maximum 100, value
        // 1 gives 9, value 100 gives 191 and value 50 gives 9 + (49 / 99) * 182 ≈ 99.1.
        float xValue = thumbMargin + ((value - 1f) / (maximum - 1f)) * (width - (thumbMargin * 2f));

        // Both circles are centred on (xValue, 12.5), on the track; the black 12-pixel circle
        // under the white 8-pixel one leaves a 2-pixel ring.
        Ellipse2D.Float outerThumb = new Ellipse2D.Float(xValue - 6, 6.5f, 12, 12);
        Ellipse2D.Float innerThumb = new Ellipse2D.Float(xValue - 4, 8.5f, 8, 8);

        g2.setPaint(Color.BLACK);
        g2.fill(outerThumb);

        g2.setPaint(Color.WHITE);
        g2.fill(innerThumb);
    }

    public void setValue(int value) {
        this.value = value;
        repaint();
    }

    public void setMaximum(int max) {
        // A new maximum resets value to 1 and hands off to SliderOwner.onMaximumChanged instead of
        // repainting here; the same maximum only repaints.
        if(max!=this.maximum) {
            this.value=1;
            this.maximum = max;

            SliderOwner.onMaximumChanged(owner);
        }else{
            this.maximum = max;

            repaint();
        }
    }

    public int getValue() {
        return value;
    }

    static boolean isDragging(SliderPanel w){
        return w.dragging;
    }

    /**
     * Writes the field directly without repaint, so the drawn thumb stays put until something
     * repaints the panel.
     */
    static int setValueOf(SliderPanel w,int i){
        w.value=i;
        return w.value;
    }

    static int getMaximum(SliderPanel w){
        return w.maximum;
    }

    static int getValueOf(SliderPanel w){
        return w.value;
    }

    /**
     * Post-increment: returns the value before the step, so a value of 5 returns 5 and leaves 6;
     * decrementValue works the same way downward.
     */
    static int incrementValue(SliderPanel w){
        return w.value++;
    }

    static int decrementValue(SliderPanel w){
        return w.value--;
    }

    static boolean setDragging(SliderPanel w,boolean b){

        w.dragging=b;

        return w.dragging;

    }

    private static final String[] strings={"",""};
    static{
        {
        // each character is xored with a key chosen by its position
        int key0=18,key1=33,key2=101,key3=22,key4=126;
        // Each string is rewritten in place, every character XORed with the key picked by its
        // index modulo 5; index 6, for example, uses key1.
        for(int ii=0;ii<strings.length;ii++)
        {
            char[] chars=strings[ii].toCharArray();
            int jj=0;
            // the first character is always decoded, the others while any are left
            do
            {
                int ch2=chars[jj];
                switch(jj%5)
                {
                    case (0):
                        ch2 ^= key0;
                        break;

                    case (1):
                        ch2 ^= key1;
                        break;

                    case (2):
                        ch2 ^= key2;
                        break;

                    case (3):
                        ch2 ^= key3;
                        break;

                    default:
                    {
                        ch2 ^= key4;

                    }
                }
                chars[jj]=(char)ch2;
                jj++;
            }
            while(jj<chars.length);


            strings[ii]=new String(chars).intern();

        }
    }
    }
}
