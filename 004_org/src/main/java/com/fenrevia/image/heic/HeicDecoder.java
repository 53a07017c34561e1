/*
 * Reads HEIC images from a byte array or a file by wrapping the input in a DataByteBig or
 * DataFileBig reader and handing that reader to HStruct, which parses it. Full decodes pass
 * HStruct's image through the inherited optimiseImage before returning it. Thumbnails, Exif and
 * dimensions come back as HStruct produced them. The reader must stay open while HStruct reads, so
 * every close call comes only after HStruct returns.
 */
package com.fenrevia.image.heic;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.heic.common.HStruct;
import com.fenrevia.image.heic.options.HeicMetadata;
import com.fenrevia.image.metadata.Exif;
import com.fenrevia.image.metadata.Metadata;
import com.fenrevia.image.utility.DataByteBig;
import com.fenrevia.image.utility.DataFileBig;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

public class HeicDecoder extends JDeliImage implements Decoder {

    @Override
    public BufferedImage read(final byte[] bytes) throws Exception {
        final DataByteBig reader = new DataByteBig(bytes);
        final BufferedImage image = HStruct.read(reader);

        reader.close();
        // The decoded image is not returned directly; optimiseImage from JDeliImage decides the
        // final result.
        return optimiseImage(image);
    }

    @Override
    public BufferedImage read(final File imageFile) throws Exception {
        final DataFileBig reader = new DataFileBig(imageFile);
        final BufferedImage image = HStruct.read(reader);

        reader.close();
        return optimiseImage(image);
    }

    @Override
    public BufferedImage readEmbeddedThumbnail(final File imageFile) throws Exception {
        final DataFileBig reader = new DataFileBig(imageFile);
        // Only the embedded thumbnail is parsed here, and it is returned without the optimiseImage
        // step that read applies.
        final BufferedImage image = HStruct.readThumbnail(reader);

        reader.close();
        return image;
    }

    @Override
    public BufferedImage readEmbeddedThumbnail(final byte[] bytes) throws Exception {
        final DataByteBig reader = new DataByteBig(bytes);
        final BufferedImage image = HStruct.readThumbnail(reader);
        return image;
    }

    public Exif readExif(final File file) throws Exception {
        final DataFileBig reader = new DataFileBig(file);
        final Exif exif = HStruct.readExif(reader);

        reader.close();
        return exif;
    }

    public Exif readExif(final byte[] bytes) throws Exception {
        final DataByteBig reader = new DataByteBig(bytes);
        final Exif exif = HStruct.readExif(reader);

        return exif;
    }

    @Override
    public Rectangle readDimension(final File imageFile) throws Exception {
        final DataFileBig reader = new DataFileBig(imageFile);
        final Rectangle rect = HStruct.readDimension(reader);
        reader.close();
        return rect;
    }

    @Override
    public Rectangle readDimension(final byte[] bytes) throws Exception {
        final DataByteBig reader = new DataByteBig(bytes);
        final Rectangle rect = HStruct.readDimension(reader);
        reader.close();
        return rect;
    }

    @Override
    public void readImageSpecificMetaData(final File file, final Metadata metadata) throws Exception {
        // The Exif data comes from the file-based readExif. The caller's metadata must be a
        // HeicMetadata, or the cast on the next line throws ClassCastException.
        final Exif ifd = readExif(file);
        ((HeicMetadata) metadata).setExif(ifd);
    }
}
