package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.codec.CodecErrorEvent;
import com.ixleza.imaging.codec.CodecException;
import com.ixleza.imaging.codec.ErrorLevel;
import com.ixleza.imaging.metadata.TiffTagDataType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * An internal structure of an (IFD) image file directory.
 */
class TiffIfd extends TiffIfdBase {

    private int referenceTagId;   //For example, the pointer tag 34665 that points to the exif IFD
    private int offsetBackward; //In case of exif, it specifies the length of the previous IFD before the exif one

    public TiffIfd(UShort tagId) {
        this.referenceTagId = tagId.intValue();
        _subIFDList = new ArrayList<TiffIfdBase>();
        _tiffDECollection = new TiffDirectoryEntries();
        _numNextIfdOffset = true; // this is an intermediate IFD so it has an offset to the next IFD
    }

    public final int getReferenceTagId() { return referenceTagId; }
    public final void setReferenceTagId(int referenceTagId) {
        if (referenceTagId < 0 || referenceTagId > 0xFFFF) {
            fireCodecError(new CodecErrorEvent(this, messages[3], ErrorLevel.ERROR));
            referenceTagId = 0;
        }
        this.referenceTagId = referenceTagId;
    }

    public final int getOffsetBackward() { return offsetBackward; }
    public final void setOffsetBackward(int offsetBackward) {
        if (offsetBackward < 0) {
            fireCodecError(new CodecErrorEvent(this, messages[0], ErrorLevel.ERROR));
            offsetBackward = 0;
        }
        this.offsetBackward = offsetBackward;
    }

    @Override
    public void writeToStream(ImageOutputStream outStream, ImageInputStream inStream) throws IOException {
        if (referenceTagId == 37500) { //reference tag id is the Makernote tag
            writeUnsupported(outStream);
        }
        else {
            super.writeToStream(outStream, inStream);
        }
    }

    public final int sizeOfValueStorage() {
        int result = 0;
        Iterator<TiffDirectoryEntry> iter = _tiffDECollection.iterator();
        while (iter.hasNext()) {
            TiffDirectoryEntry tde = iter.next();
            result += 12; // count + tag + type + offset

            if (tde.hasOffsetValue()) {
                result += tde.getOffsetValueSize();
            }
        }

        result += 6;   // the size of the next-offset field + # of entries
        Iterator<TiffIfdBase> subIter = _subIFDList.iterator();
        while (subIter.hasNext()){
            TiffIfd tti = (TiffIfd)subIter.next();
            result += tti.sizeOfValueStorage();
        }
        return result;
    }

    // Returns whether the tag is the pointer of an IFD
    static boolean isIfdTag(UShort tag) {
       switch (tag.intValue()) {
          case 34665: return true; //EXIF IFD
          case 34853: return true; //GPS IFD
          case 37500: return true; //MNOTE IFD
          case 330  : return true; //SUBIFD
          case 40965: return true; //Interoperability IFD
       }
       return false;
    }

    /**
     * Reads this IFD from the stream.
     * stream.	the stream to read from.
     */
    final void read(ImageInputStream stream,TiffByteOrder order)
        throws java.io.IOException
    {
        read( new TiffInputStream(stream,order) );
    }

    // walks through the image file directories recursively.
    final void read(TiffInputStream stream)
        throws java.io.IOException
    {
        Set<Long> visited = new HashSet<Long>();
        visited.add(stream.getStream().getStreamPosition());
        read(stream, visited);
    }

    // each directory offset is followed at most once per walk.
    private final void read(TiffInputStream stream, Set<Long> visited)
        throws java.io.IOException
    {
        UShort numTags = new UShort();
        TiffInputStream.throwOnEOF(stream.read(numTags));

        for (int i=0; i < numTags.intValue(); ++i) {
            TiffDirectoryEntry entry = readEntry(stream);
            if (entry.invalid) {
                fireCodecError(new CodecErrorEvent(this, messages[1], ErrorLevel.ERROR));
                break;
            }
            _tiffDECollection.add(entry);
            UShort tagID = entry.getTagID();
            if (entry.getType().intValue() == TiffTagDataType.IFD.getValue() || isIfdTag(tagID)) { //it is an IFD pointer: new TiffIfd to parse
                if (!(tagID.intValue() == 34665 ) && //EXIF pointer is not followed here
                    !(tagID.intValue() == 34853)) {  //GPS pointer is not followed here
                   long offset = (stream.getStream()).getStreamPosition();
                   TiffIfd newifd = new TiffIfd(entry.getTagID());
                   if (entry.getOffset() instanceof TiffNumber) {
                      TiffNumber tnOffset = (TiffNumber) entry.getOffset();
                      long subOffset = tnOffset.longValue();
                      if (!visited.add(subOffset)) {
                         continue;                            //this IFD has already been read
                      }
                      stream.getStream().seek(subOffset); //Seek to the stream offset where is the new IFD Starts
                   } else throw new CodecException(messages[2]);
                   newifd.read(stream, visited);              //read the IFD entries
                   _subIFDList.add(newifd);                   //add the IFD to the list
                   stream.getStream().seek(offset);           //reset the stream position
                }
            }
        }
        TiffInputStream.throwOnEOF(stream.read(new SInt()));
    }

    private final void writeUnsupported(ImageOutputStream stream) {
        String warnMessage = messages[4];
        throw new java.lang.RuntimeException(warnMessage);
    }

    private final TiffDirectoryEntry readEntry(TiffInputStream stream)
        throws java.io.IOException
    {
        UShort tag = new UShort();
        UShort type = new UShort();
        SInt count = new SInt();

        TiffInputStream.throwOnEOF(stream.read(tag));
        TiffInputStream.throwOnEOF(stream.read(type));
        TiffInputStream.throwOnEOF(stream.read(count));

        SInt offset = new SInt();
        if (count.intValue() > 1) {
         // more than one value, so this is a "real offset"
         // rather than a normal value.
         TiffInputStream.throwOnEOF(stream.read(offset));
        } else {
         // it's a normal value
         int value = TiffReader.getFourBytes (
               stream,
               TiffTagDataType.fromTiffNumber(type),//convert the UShort type to its data type
               count.intValue(),
               stream.getByteOrder());
        offset.setValue(value);
       }

       return new TiffDirectoryEntry(tag, type, count, offset.intValue(), new UShort(stream.getByteOrder().getValue()));
    }

    private static final String[] messages;

    static {
        String[] encoded = { "", "", "", "", "" };
        messages = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // the message table is stored XOR-obfuscated with a five-value rolling key
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 24;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 20;
                        break;
                    default:
                        key = 47;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            messages[index] = new String(chars).intern();
        }
    }
}
