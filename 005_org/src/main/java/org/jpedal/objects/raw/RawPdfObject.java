/*
 * Holds a small set of PDF object fields behind the integer-token accessor scheme of
 * RawObjectReader. Each getter and setter switches on the token, serves the few tokens this class
 * keeps itself and passes any other token up to the superclass. Byte data stored through
 * setRawValue and setByteValue is turned into Strings lazily by getFirstString, getSecondString
 * and getBytes, and each String is cached in a field paired with its byte array. parseIntFromBytes
 * packs a run of bytes into one int and resolves it to a constant through the superclass, printing
 * or logging values it does not recognise.
 */
package org.jpedal.objects.raw;

import org.jpedal.utils.Logger;

public class RawPdfObject extends RawObjectReader {

    /**
     * Read and written only by isEnabled and setEnabled under one token; starts true.
     */
    boolean enabled = true;


    /**
     * Read and written by getLevel and setLevel under tokens 38, 34 and 32 respectively;
     * defaultLevel starts at 1 and the other two at -1 until set.
     */
    int defaultLevel = 1;
    int lastLevel = -1;
    int currentLevel = -1;
    /**
     * setRawValue fills rawValue, S, T and U, and setByteValue fills M, N, O, P and Q. Each array
     * except M has a String field of the same letter that caches its text; rawValue pairs with
     * stringR.
     */
    byte[] rawDataM,rawDataN,rawDataO,rawDataP,rawDataQ, rawValue, rawDataS,rawDataT,rawDataU;
    String stringN, stringO, stringP, stringQ, stringS, stringR, stringT, stringU;


    /**
     * Set and returned only under token 4886; any other token goes to the superclass.
     */
    private RawObjectReader parentObject;
    /**
     * Stored as given by setEntries under token 1752671921 and handed back through copyByteArrays
     * by getEntries.
     */
    private byte[][] rawEntries;

    public RawPdfObject(String ref) {
        super(ref);
    }

    public RawPdfObject(int ref, int generation) {
        super(ref, generation);
    }


    @Override
    public boolean isEnabled(final int token)
    {
        switch (token) {

            case -1815804199:
                return enabled;
        }
        return super.isEnabled(token);
    }

    @Override
    public void setEnabled(final int token, final boolean value) {

        switch (token) {

            case -1815804199:
                enabled = value;
                break;

            default:
                super.setEnabled(token, value);
        }
    }



    @Override
    public RawObjectReader getParentObject(final int token) {
        switch (token) {

            case 4886:
                return parentObject;
        }
        return super.getParentObject(token);
    }

    @Override
    public void setLevel(final int token, final int value) {
        switch (token) {

            case 38:
                defaultLevel = value;
                break;
            case 34:
                lastLevel = value;
                break;
            case 32:
                currentLevel = value;
                break;
            default:
                super.setLevel(token, value);
        }
    }

    @Override
    public int getLevel(final int token) {
        switch (token) {


            case 38:
                return defaultLevel;
            case 34:
                return lastLevel;
            case 32:
                return currentLevel;
        }
        return super.getLevel(token);
    }

    @Override
    public void setParentObject(final int token,final RawObjectReader o) {
        // The key id is set on o before the token is checked, so a parent passed up to the
        // superclass is tagged too. A null o fails here with a NullPointerException.
        o.setKeyId(token);
        switch (token) {

            case 4886:
                parentObject = o;
                break;

            default:
                super.setParentObject(token, o);
        }
    }

    @Override
    public int parseIntFromBytes(final int key,final int start, final int end, final byte[] raw) {

        // n stays -1 when the bytes cannot be read or no constant matches, and that -1 is what the
        // caller gets back.
        int n = -1, c;
        int multiplyer = 0, value=0;
        // Pack the bytes into an int, each byte offset by 48 and shifted 8 bits further than the byte after it
        try {
            // Step backwards through the bytes array so the last byte ends up in the lowest bits
            for (int i = end - 1; i > -1; i--) {
                // end is a count of bytes after start, not an end index. Example: bytes 'A','B'
                // with end 2 give i=1: 66-48=18, so value is 18; then i=0: 65-48=17, shifted by 8
                // gives 4352, so value is 4370. An int shift uses only the low five bits of its
                // distance, so from the fifth byte back the shifts repeat at 0, 8, 16 and 24.
                c = raw[start + i];
                c -= 48;
                value = (c<<multiplyer)+value;
                multiplyer = multiplyer+8;
            }
            switch(value){
                default:
                    // resolveConstant maps the packed value to a known constant for this key. A
                    // result of -1 means no match, which triggers the printout when
                    // debugUnknownValues is set.
                    n= super.resolveConstant(key, value);
                    if(n==-1 && debugUnknownValues) { //print details of an unrecognised value

                        // The copy takes the same end bytes from start that were packed, so the
                        // text can be shown beside its packed value.
                        byte[] newValue=new byte[end];
                        System.arraycopy(raw, start, newValue, 0, end);
                        System.out.println(
                                decodedStrings[3] +
                                        new String(newValue) + ' ' + value + decodedStrings[4]+ this);

                        // Prints the text and value as an assignment ending in a semicolon.
                        System.out.println(decodedStrings[2] +new String(newValue)+'='+value+';');
                    }
            }
        } catch (final Exception e) {
            // Any exception, for example an index past the array end, is only logged when Logger
            // is active. In every such case n is still -1.
            if (Logger.isActive()) {
                Logger.log(decodedStrings[1] + e.getMessage());
            }
        }

        switch(key){

        }

        // The superclass is asked again with the final value, which may be only partly built if an
        // exception occurred. Its result is not used; n from the try block is what the method
        // returns.
        super.resolveConstant(key, value);
        return n;
    }

    @Override
    public int getIntParam(final int token) {
        // No tokens are handled here, so every call falls through to the superclass. The same
        // holds for the other overrides below whose switch has no cases of its own.
        switch (token) {


        }
        return super.getIntParam(token);
    }

    @Override
    public ObjectParam getObjectParam(final int pdfObjectType) {

        switch (pdfObjectType) {

        }

        return super.getObjectParam(pdfObjectType);
    }

    @Override
    public double[] getDoubleArray(final int type) {

        switch (type) {

        }
        return super.getDoubleArray(type);
    }

    @Override
    public void setDoubleArray(final int type,final double[] value) {

        switch (type) {

            default:
                super.setDoubleArray(type, value);
                break;
        }
    }

    @Override
    public int[] getIntArray(final int type) {

        switch (type) {

        }
        return super.getIntArray(type);
    }

    @Override
    public void setIntArray(final int type, final int[] value) {

        switch (type) {


            default:
                super.setIntArray(type, value);
                break;
        }
    }

    @Override
    public void setByteArrays(final int id,final byte[][] value) {

        switch (id) {

            default:
                super.setByteArrays(id, value);
                break;
        }
    }

    @Override
    public float[] getFloatArray(final int type) {
        switch (type) {

        }
        return super.getFloatArray(type);
    }

    @Override
    public void setFloatArray(final int type, final float[] matrix) {
        switch (type) {


            default:
                super.setFloatArray(type, matrix);
                break;
        }
    }

    @Override
    public void setRawValue(final int type, final byte[] value){

        // Only four tokens are kept here. Storing new bytes does not clear the String cached by
        // getFirstString, so a String already built keeps its old text.
        switch (type) {

            case 1250845:
                rawValue = value;
                break;

            case 591675926:
                rawDataT = value;
                break;

            case 591674646:
                rawDataU = value;
                break;

            case 1381910:

                rawDataS = value;
                break;



            default:
                super.setRawValue(type, value);

        }
    }

    @Override
    public void setByteValue(final int type, final byte[] value){

        // Token 893533539 fills rawDataM, which has no String cache and is read back only through
        // getBytes.
        switch (type) {

            case 37:
                rawDataN = value;
                break;

            case 9493:
                rawDataO = value;
                break;

            case 31:
                rawDataP = value;
                break;

            case 7957:
                rawDataQ = value;
                break;

            case 893533539:

                rawDataM = value;
                break;


            default:
                super.setByteValue(type, value);

        }
    }

    /**get string of data*/
    @Override
    public String getFirstString(final int type) {

        switch (type) {


            case 1250845:
                // Decodes with the platform default charset on the first request and caches the
                // result. It returns null while no bytes are stored, and builds the String on a
                // later call once they are.
                if (stringR == null) {
                    if (rawValue != null){
                        stringR = new String(rawValue);
                    }
                }
                return stringR;

            case 591675926:
                if (stringT == null) {
                    if (rawDataT != null) {
                        stringT = new String(rawDataT);
                    }
                }
                return stringT;
            case 591674646:
                if (stringU == null) {
                    if (rawDataU != null) {
                        stringU = new String(rawDataU);
                    }
                }
                return stringU;
            case 1381910:
                if (stringS == null) {
                    if (rawDataS != null) {
                        stringS = new String(rawDataS);
                    }
                }
                return stringS;

        }

        return super.getFirstString(type);
    }



    @Override
    public String getSecondString(final int type) {

        switch (type) {


            // Uses the same lazy, cached decoding as getFirstString, for the tokens of rawDataN,
            // O, P and Q stored by setByteValue.
            case 9493:
                if (stringO == null) {
                    if (rawDataO != null) {
                        stringO = new String(rawDataO);
                    }
                }
                return stringO;

            case 37:
                if (stringN == null) {
                    if (rawDataN != null) {
                        stringN = new String(rawDataN);
                    }
                }
                return stringN;

            case 31:
                if (stringP == null) {
                    if (rawDataP != null) {
                        stringP = new String(rawDataP);
                    }
                }
                return stringP;
            case 7957:
                if (stringQ == null) {
                    if (rawDataQ != null) {
                        stringQ = new String(rawDataQ);
                    }
                }
                return stringQ;

        }

        return super.getSecondString(type);
    }


    @Override
    public byte[] getBytes(final int type) {


        // Returns the stored array itself. For tokens 37 and 9493 it also fills the String cache
        // as a side effect, which tokens 31 and 7957 do not.
        switch (type) {

            case 893533539:
                return rawDataM;

            case 37:
                if (stringN == null) {
                    if (rawDataN != null) {
                        stringN = new String(rawDataN);
                    }
                }
                return rawDataN;

            case 9493:
                if (stringO == null) {
                    if (rawDataO != null) {
                        stringO = new String(rawDataO);
                    }
                }
                return rawDataO;

            case 31:

                return rawDataP;

            case 7957:

                return rawDataQ;

        }

        return super.getBytes(type);
    }

    /**get string of data*/
    @Override
    public String decodeString(final int type, final int stringType) {

        byte[] raw=null;

        // stringType picks the decoding. Any value outside 0 to 2 ends in a RuntimeException whose
        // message includes this object.
        switch (stringType) {

            case 0:
                if(raw!=null){
                    return new String(raw);
                }
                return null;

            case 1:
                if(raw!=null){
                    return new String(raw);
                }
                return null;

            case 2:
                if(raw!=null){
                    final int rawLength = raw.length;
                    // Example: ten bytes with '+' at index 6 give decode=3, so only bytes 7 to 9
                    // become the String. Six bytes or fewer are returned whole.
                    if((rawLength>6) && (raw[6]==43)){ //skip the first 7 bytes when byte 6 is '+'
                        final int decode=rawLength-7;
                        final byte[] newValues=new byte[decode];
                        System.arraycopy(raw,7,newValues,0,decode);
                        return new String(newValues);
                    }else{
                        return new String(raw);
                    }
                }
                return null;
        }

        throw new RuntimeException(decodedStrings[0] + this);
    }



    @Override
    public byte[][] getByteArrays(final int type) {

        switch (type) {


        }
        return super.getByteArrays(type);
    }

    @Override
    public void setByteArraysTable(final int type, final byte[][] rawIDs) {

        switch (type) {

            default:
                super.setByteArraysTable(type, rawIDs);

                break;

        }
    }

    @Override
    public byte[][] getEntries(final int type) {

        switch (type) {


            case 1752671921:
                // Passes the stored array through copyByteArrays instead of returning the field
                // directly.
                return copyByteArrays(rawEntries);

        }
        return super.getEntries(type);

    }

    @Override
    public void setEntries(final int type, final byte[][] entries) {

        switch (type) {


            case 1752671921:
                rawEntries = entries;
                break;

            default:

                super.setEntries(type, entries);
        }
    }


    @Override
    public int getTypeId() {
        // Fixed identifier for this object type, the same for every instance.
        return 1113489015;
    }

    //message strings, decoded when the class is loaded
    private static final String[] decodedStrings;
    static{
        // Each entry is transformed character by character and replaced by an interned String.
        // Indexes 0 to 4 are read by decodeString and parseIntFromBytes.
        final String[] k={"","","","",""};

        int keyI;
        char[] keyChars;
        int mask;

        for(int ii=0;ii<k.length;ii++){
            keyChars=k[ii].toCharArray();
            keyI=0;

            do{
                // The mask depends on the character position modulo 5, so positions 0 and 4 of
                // each group of five share a mask and the pattern repeats every five characters.
                switch(keyI%5){
                    case 0:
                        mask=15;
                        break;
                    case 1:
                        mask=39;
                        break;
                    case 2:
                        mask=98;
                        break;
                    case 3:
                        mask=96;
                        break;
                    default:
                        mask=15;
                }

                // XOR with the same mask is its own inverse, so running this loop twice on a
                // string gives back the original characters.
                keyChars[keyI]=(char)(keyChars[keyI]^mask);
                keyI++;

            }while(keyI<keyChars.length);

            k[ii]=new String(keyChars).intern();
        }

        // The field is assigned only after every entry is processed, so it is complete once class
        // initialisation ends.
        decodedStrings =k;

    }
}
