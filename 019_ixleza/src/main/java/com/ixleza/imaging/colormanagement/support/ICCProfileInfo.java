package com.ixleza.imaging.colormanagement.support;

import com.ixleza.io.ByteArrayImageInputStream;

import java.io.IOException;
import java.util.EnumSet;

public class ICCProfileInfo {
    /**
     * The class of the profile
     */
    private ProfileClass profileClass;
    
    /**
     * The colour space of the data in the profile
     */
    private ColorSpace colorSpace;
    
    /**
     * The platform on which the profile was created
     */
    private Platform platform;
    
    /**
     * The rendering intent of the profile
     */
    private RenderingIntent renderingIntent;
    
    /**
     * The version of the ICC specification that is associated
     * with this profile.
     */
    private String version;
    
    /**
     * The profile connection colour space of the data in the
     * profile.
     */
    private ColorSpace connectionColorSpace;
    
    /**
     * The manufacturer of the device that uses the profile (if applicable)
     */
    private String manufacturer;
    
    /**
     * The model number of the device that uses the profile (if applicable)
     */
    private int model;
    
    /**
     * The creator of the profile
     */
    private String creator;
    
    /**
     * Additional attributes of the profile
     */
    private EnumSet<ProfileFlags> flags;
    
    /**
     * The ID of the CMM used to create the profile.
     */
    private String cmmType;
    
    /**
     * A description of the profile
     */
    private String description;

    private static final String[] STRINGS;

    static {
        // Decodes the XOR-masked string table
        String[] encoded = { "", "", "" };
        int[] key = { 69, 59, 84, 77, 107 };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            do {
                chars[position] = (char) (chars[position] ^ key[position % key.length]);
                position++;
            } while (position < chars.length);
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }
    
    private ICCProfileInfo() {
    }
    
    /**
     * Gets the class of the profile
     */
    public final ProfileClass getProfileClass() {
        return profileClass;
    }
    
    private final void setProfileClass(ProfileClass profileClass) {
        this.profileClass = profileClass;
    }

    /**
     * Gets the colour space of the data in the profile
     */
    public final ColorSpace getColorSpace() {
        return colorSpace;
    }
    
    private final void setColorSpace(ColorSpace colorSpace) {
        this.colorSpace = colorSpace;
    }

    /**
     * Gets the platform on which the profile was created
     */
    public final Platform getPlatform() {
        return platform;
    }
    
    private final void setPlatform(Platform platform) {
        this.platform = platform;
    }

    /**
     * Gets the rendering intent of the profile
     */
    public final RenderingIntent getRenderingIntent() {
        return renderingIntent;
    }
    
    private final void setRenderingIntent(RenderingIntent renderingIntent) {
        this.renderingIntent = renderingIntent;
    }

    /**
     * Gets the version of the ICC specification that is associated
     * with this profile.
     */
    public final String getVersion() {
        return version;
    }
    
    private final void setVersion(String version) {
        this.version = version;
    }

    /**
     * Gets the profile connection colourspace of the data in the profile.
     */
    public final ColorSpace getConnectionColorSpace() {
        return connectionColorSpace;
    }
    
    private final void setConnectionColorSpace(ColorSpace connectionColorSpace) {
        this.connectionColorSpace = connectionColorSpace;
    }

    /**
     * Gets the manufacturer of the device that uses the profile (if applicable).
     */
    public final String getManufacturer() {
        return manufacturer;
    }
    
    private final void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * Gets the model number of the device that uses the profile (if applicable).
     */
    public final int getModel() {
        return model;
    }
    private final void setModel(int model) {
        this.model = model;
    }

    /**
     * Gets the creator of the profile.
     */
    public final String getCreator() {
        return creator;
    }
    
    private final void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Gets the additional attributes of the profile.
     */
    public final EnumSet<ProfileFlags> getFlags() {
        return flags;
    }
    
    private final void setFlags(EnumSet<ProfileFlags> flags) {
        this.flags = flags;
    }

    /**
     * Gets the ID of the CMM used to create the profile.
     */
    public final String getCmmType() {
        return cmmType;
    }
    
    private final void setCmmType(String cmmType) {
        this.cmmType = cmmType;
    }

    /**
     * Gets a description of the profile.
     */
    public final String getDescription() {
        return description;
    }

    private final void setDescription(String description) {
        this.description = description;
    }

    public static ICCProfileInfo fromBytes(byte[] bytes) throws IOException {
        if (bytes == null) throw new IllegalArgumentException(STRINGS[1]);
        ByteArrayImageInputStream stream = new ByteArrayImageInputStream(bytes);
        try {
            ProfileParser parser = new ProfileParser();
            if (!parser.parse(stream)) {
                return null;
            }
            ProfileHeader header = parser.getHeader();
            if (header == null) return null;

            // Fill the info
            ICCProfileInfo info = new ICCProfileInfo();
            info.setProfileClass(ProfileClass.fromString(header.deviceClass));
            info.setColorSpace(ColorSpace.fromString(header.colorSpace));
            info.setPlatform(Platform.fromString(header.platform));
            info.setRenderingIntent(RenderingIntent.fromInt(header.renderingIntent));
            info.setVersion(formatVersion(header.version));
            info.setConnectionColorSpace(ColorSpace.fromString(header.pcs));
            info.setManufacturer(header.manufacturer);
            info.setModel(header.model);
            info.setCreator(header.creator);

            // pick the flags we care about
            EnumSet<ProfileFlags> flags = EnumSet.noneOf(ProfileFlags.class);
            if ((header.flags & 0x0001) != 0) { flags.add(ProfileFlags.EMBEDDED_PROFILE); }
            if ((header.flags & 0x0002) != 0) { flags.add(ProfileFlags.DEPENDENT_ON_DATA); }

            info.setFlags(flags);
            info.setCmmType(header.CmmId);
            ProfileDescriptionTag pdt = parser.getTagTable().get(STRINGS[0], stream, ProfileDescriptionTag.class);
            if (pdt == null) return info;
            if (pdt.d != null) { 
                info.setDescription(pdt.d);
            }
            else if (pdt.b != null) {
                info.setDescription(pdt.b);
            }
            return info;
        }
        finally {
            stream.close();
        }
    }

    
    private static String formatVersion(int version) {
        return String.format(STRINGS[2], 
                ((version & 0xff000000) >> 24),
                ((version & 0x00f00000) >> 20),
                ((version & 0x000f0000) >> 16));
    }
}
