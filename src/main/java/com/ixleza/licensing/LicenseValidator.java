package com.ixleza.licensing;

import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/**
 * Decides whether a product is licensed. A licence is an XML file named after the identity's
 * licence name with ".lic" (looked for on the class path, then in the working directory); it counts
 * only when {@link LicenseVerifier} verifies its signature, it names the product's licence and it
 * has not expired. Without a verifiable licence every check refuses.
 */
@AtalaInternal
public final class LicenseValidator {

    private LicenseValidator() {
    }

    /** Jar signature checks are never skipped. */
    public static boolean byPassJarSignCheck() {
        // Fixed at false, so callers never skip the jar signature check.
        return false;
    }

    public static boolean isLicensed(Identity id) {
        LicenseInfo info = findLicense(id);
        // A null expiration never expires. Otherwise the expiration must be strictly later than
        // now.
        return info != null && (info.Expiration == null || info.Expiration.after(new Date()));
    }

    public static void throwIfNotLicensed(Identity id) {
        if (!isLicensed(id))
            throw new IxlezaLicenseException("No valid licence found for "
                    + (id == null ? null : id.getProductName()));
    }

    public static boolean containsFlag(Identity id, String flag) {
        LicenseInfo info = licensedInfo(id);
        // The flag is looked up upper-cased, so it matches only keys stored in upper case. An
        // expired licence reports no flags.
        return info != null && flag != null && info.Flag.containsKey(flag.toUpperCase());
    }

    public static String getFlagValue(Identity id, String flag) {
        LicenseInfo info = licensedInfo(id);
        return info == null || flag == null ? null : info.Flag.get(flag.toUpperCase());
    }

    public static Date getExpirationDate(Identity id) {
        LicenseInfo info = licensedInfo(id);
        return info == null ? null : info.Expiration;
    }

    /** A product without a valid licence counts as under evaluation. */
    public static boolean getIsEvaluation(Identity id) {
        return licensedInfo(id) == null;
    }

    private static LicenseInfo licensedInfo(Identity id) {
        // The file is read and verified twice: once inside isLicensed and once more here.
        return isLicensed(id) ? findLicense(id) : null;
    }

    /** The licence of the identity whose signature verifies, or null. */
    private static LicenseInfo findLicense(Identity id) {
        // A null or empty licence name means no licence is looked for.
        if (id == null || id.getLicenseName() == null || id.getLicenseName().isEmpty())
            return null;
        String xml = readLicenseText(id.getLicenseName() + ".lic");
        if (xml == null)
            return null;
        try {
            if (!new LicenseVerifier().verifyLicense(xml))
                return null;
            LicenseInfo info = new LicenseVerifier().deserializeLicense(xml);
            // The licence counts if its Name equals the licence name exactly, or if its Assembly
            // list contains that name.
            if (!id.getLicenseName().equals(info.Name) && !info.Assembly.contains(id.getLicenseName()))
                return null;
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    private static String readLicenseText(String fileName) {
        try {
            // With no class loader, only the working directory is tried.
            InputStream in = LicenseValidator.class.getClassLoader() == null ? null
                    : LicenseValidator.class.getClassLoader().getResourceAsStream(fileName);
            // A class-path copy wins. The working-directory file is not read, even when that copy
            // then fails to verify.
            if (in != null) {
                try {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } finally {
                    in.close();
                }
            }
            File file = new File(fileName);
            if (file.isFile())
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // an unreadable licence is no licence
        }
        return null;
    }
}
