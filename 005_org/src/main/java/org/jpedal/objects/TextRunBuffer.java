package org.jpedal.objects;

public class TextRunBuffer {
    public static final int TYPE_0=0;
    public static final int TYPE_1=1;
    public static final int TYPE_2=2;
    public static final int TYPE_3=3;
    private static final String[] strings = new String[]{decode(""), decode("")};
    public static final String NUL = String.valueOf('\u0000');
    protected int capacity = 2000;
    private int count;

    public String[] texts= new String[capacity];
    public int[] ids= new int[capacity];
    public int[] levels = new int[capacity];
    public float[] xPositions = new float[capacity];
    private boolean flagged;

    public int[] flags = new int[capacity];

    public float[] fontSizes = new float[capacity];

    public float[] advances=new float[capacity];
    public String[] fontNames=new String[capacity];
    public float[] yPositions=new float[capacity];
    public float[] heights=new float[capacity];
    public float[] angles =new float[capacity];
    boolean wrapped;

    // XOR-decodes an obfuscated string
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public final int getCount() {
        return count;
    }

    public final void clear()
    {
        count=0;
        capacity = 2000;
        texts= new String[capacity];
        ids=new int[capacity];
        levels=new int[capacity];
        xPositions= new float[capacity];
        flags = new int[capacity];

        fontSizes = new float[capacity];
        advances=new float[capacity];

        yPositions= new float[capacity];
        heights= new float[capacity];
        angles= new float[capacity];

        fontNames=new String[capacity];
    }

    //add item at current position
    public final void addEntry(final float x, final int id, final String fontBaseName, final float fontSize, final int textPrintingMode, final float advance, final float height, final float y,final float yJitter,final StringBuffer item,
                         final int ocgLevel, final String fontName, final boolean containsInvisibleText) {

        if (item.length()>0) {

            if(containsInvisibleText)
                item.insert(0,fontBaseName).append(strings[0]);

            //wrap with font name if wrapping is enabled
            if(wrapped)
                item.insert(0,fontName).append(strings[1]);

            ids[count]= id;
            levels[count]=ocgLevel;
            xPositions[count]=x;
            advances[count]=advance;
            fontNames[count]=fontName;

            yPositions[count]=y;
            heights[count]=height;

            angles[count]=yJitter;

            texts[count]=item.toString();
            flags[count]=textPrintingMode;

            //store font size in 1000 units
            fontSizes[count]=fontSize*1000f;

            //move pointer
            count++;
            if(count==capacity)
                grow();

        }

    }

    private void grow() {
        //grow the buffer
        if(capacity <5000){
            capacity *=5;
        }else if(capacity <10000){
            capacity *=2;
        }else{
            capacity +=1000;
        }

        String[] tmp = texts;
        texts=new String[capacity];
        System.arraycopy(tmp,0,texts,0,count);

        int[] intTmp = ids;
        ids=new int[capacity];
        ids= new int[capacity];
        System.arraycopy(intTmp,0,ids,0,count);

        tmp = fontNames;
        fontNames = new String[capacity];
        System.arraycopy(tmp,0,fontNames,0,count);

        intTmp = levels;
        levels=new int[capacity];
        System.arraycopy(intTmp,0,levels,0,count);

        float[] floatTmp = xPositions;
        xPositions = new float[capacity];
        System.arraycopy(floatTmp,0,xPositions,0,count);

        intTmp = flags;
        flags =new int[capacity];
        System.arraycopy(intTmp,0,flags,0,count);

        floatTmp = fontSizes;
        fontSizes = new float[capacity];
        System.arraycopy(floatTmp,0,fontSizes,0,count);

        floatTmp = advances;
        advances=new float[capacity];
        System.arraycopy(floatTmp,0,advances,0,count);

        floatTmp = yPositions;
        yPositions =new float[capacity];
        System.arraycopy(floatTmp,0,yPositions,0,count);

        floatTmp = heights;
        heights = new float[capacity];
        System.arraycopy(floatTmp,0,heights,0,count);

        floatTmp = angles;
        angles = new float[capacity];
        System.arraycopy(floatTmp,0,angles,0,count);
    }

    public void setFlagged() {
        flagged = true;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void markWrapped() {
        wrapped=true;
    }

    public boolean isWrapped() {
        return wrapped;
    }

    public void release() {
        texts = null;
        ids = null;
        levels = null;
        xPositions = null;

        flags = null;

        fontSizes = null;
        advances=null;
        fontNames=null;

        yPositions=null;
        heights= null;
        angles= null;
    }
}
