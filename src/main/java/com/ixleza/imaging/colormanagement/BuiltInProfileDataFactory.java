package com.ixleza.imaging.colormanagement;

import java.awt.color.ICC_Profile;

/**
 * The profile data that comes with the toolkit: sRGB from the Java runtime's own profile. The
 * runtime has no CMYK profile, so none is given for CMYK.
 */
class BuiltInProfileDataFactory extends StandardColorProfileDataFactory {

    @Override
    public byte[] getProfileData(String profileName) {
        if (SRGB.equals(profileName))
            return ICC_Profile.getInstance(java.awt.color.ColorSpace.CS_sRGB).getData();
        // For CMYK there is no data, so callers get null and need another source of profile data.
        if (CMYK.equals(profileName))
            return null;
        // Any name other than the two standard ones is refused.
        throw new IllegalArgumentException(profileName);
    }
}
