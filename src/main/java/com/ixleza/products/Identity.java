package com.ixleza.products;

/**
 * Names a product for the licence checks: the product name, the name its licence is filed under,
 * and the version numbers a licence must cover.
 */
public abstract class Identity {
    private final String productName;
    private final String licenseName;
    /**
     * Copied on the way in and on the way out, so no caller can change the version numbers a
     * licence is checked against.
     */
    private final int[] versions;

    protected Identity(String productName, String licenseName, int[] versions) {
        this.productName = productName;
        this.licenseName = licenseName;
        this.versions = versions.clone();
    }

    public final String getProductName() {
        return productName;
    }

    public final String getLicenseName() {
        return licenseName;
    }

    public final int[] getVersions() {
        return versions.clone();
    }
}
