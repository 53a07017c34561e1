package org.jpedal.utils;

/**
 * the "made with" mark the HTML converters put on their pages: the product's logo linking to
 * its web address
 */
public class BrandingHelper {

    private BrandingHelper() {
    }

    /** HTML for the mark: the logo (a base64 PNG) in a link to url, fixed at the page's bottom right */
    public static String outputBranding(final String url, final String productName, final String base64Logo) {
        return "<a href=\"" + StringUtils.correctSpecialChars(url) + "\" target=\"_blank\" rel=\"noopener\""
                + " style=\"position:fixed;right:8px;bottom:8px;z-index:9999;\">"
                + "<img alt=\"Made with " + StringUtils.correctSpecialChars(productName) + "\" title=\""
                + StringUtils.correctSpecialChars(productName) + "\" src=\"data:image/png;base64," + base64Logo + "\"/></a>";
    }
}
