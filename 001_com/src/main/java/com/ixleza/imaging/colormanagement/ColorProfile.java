/*
 * Holds a copy of ICC profile bytes and the profile info parsed from them, and hands out one
 * shared sRGB profile. fromSrgb builds that profile on its first call from the current
 * StandardColorProfileDataFactory and caches it under a static lock.
 */
package com.ixleza.imaging.colormanagement;

import com.ixleza.imaging.colormanagement.support.ICCProfileInfo;
import com.ixleza.products.imaging.ImagingProduct;
import com.ixleza.shared.Disposable;

import java.io.IOException;

public class ColorProfile implements Disposable {
    private byte[] profileData = null;
    /**
     * Null when the profile is built with no bytes or when parsing throws IOException.
     */
    public ICCProfileInfo _profileInfo;

    private static ColorProfile srgbProfile = null;
    private static Object lock = new Object();

    private static final String[] strings = { "", "" };
   
    public ColorProfile() {
        ImagingProduct.checkLicense();
    }

    public ColorProfile(byte[] profileData) {
        if (profileData == null)
            throw new IllegalArgumentException(ColorProfile.strings[0]);
        ImagingProduct.checkLicense();
        this.profileData = new byte[profileData.length];
        // The caller's array is copied, so later changes to it do not affect this profile;
        // getProfileBytes returns this copy itself rather than a further copy.
        System.arraycopy(profileData, 0, this.profileData, 0, profileData.length);
        try {
            _profileInfo = ICCProfileInfo.fromBytes(this.profileData);
        } catch (IOException ex) {
            // profile info stays unset when the bytes cannot be parsed
        }
    }

    protected void dispose(boolean disposing) {
    }

    public byte[] getProfileBytes() {
        return profileData;
    }

    public final ICCProfileInfo getProfileInfo() {
        return _profileInfo;
    }

    public void dispose() {
        dispose(true);
    }

    static public ColorProfile fromSrgb() {
        synchronized (lock) {
            // If the factory returns null, the constructor throws, the cache stays null, and the
            // next call tries again.
            if (srgbProfile == null) {
                byte[] bytes = StandardColorProfileDataFactory.getInstance().getProfileData(ColorProfile.strings[1]);
                srgbProfile = new ColorProfile(bytes);
            }
            return srgbProfile;
        }
    }
}
