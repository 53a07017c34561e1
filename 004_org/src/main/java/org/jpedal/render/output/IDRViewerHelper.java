/*
 * Inserts a branding snippet into an HTML index page that is read from a stream. The single static
 * method reads the whole stream into a string and asks BrandingHelper to build the snippet from
 * the caller's url, a fixed name and a fixed encoded string. It then places the snippet, followed
 * by a line break, just before the closing head tag. The class holds no state and cannot be
 * instantiated.
 */
package org.jpedal.render.output;

import java.io.InputStream;

import org.jpedal.utils.BrandingHelper;
import org.jpedal.utils.InputStreamUtils;

final class IDRViewerHelper {

    //html string to insert branding inside
    private static final String REPLACEMENT_STRING = "</head>";

    /**
     * Private, so the class is only used through its static method.
     */
    private IDRViewerHelper() {
    }

    /**
     * The edited page is returned as a new StringBuilder, so the caller can keep appending to it.
     */
    static StringBuilder applyBranding(final InputStream inputStream, final String url) {
        //load index file
        final String indexFile = InputStreamUtils.readInputStreamToString(inputStream);

        // The url is passed on as given; the other two arguments are constants.
        String branding = BrandingHelper.outputBranding(url, "BuildVu", "iVBORw0KGgoAAAANSUhEUgAAAJYAAAAtCAMAAAB70mJmAAACPVBMVEX////+/v0dHRv7+/v8/PyIiIfb29v/b0n5wy739/f4wiv4wSlqamrx8fG0tLP4vyXl5eXg4ODCwsJ4eHdubm3T09P4wCf3viPe3t2xsbFgYF/4wi33vB/r6+uhoaCEhIOBgYBxcXBZWVfo6OhRUVFDQ0IpKSjj4+NoaGdbW1olJSP3uBXz8/PKyspdXV1JSUc8PDv2tQ+6urq4uLdkZGRUVFP/cEr2uhn6+vqqqqqmpqZLS0pBQT84ODb5+fn19fXX19fHx8e+vr2enp6ampqXl5eOjo58fHt1dXVzc3NWVlZHR0Xlnx34uxz+/frt7e3++evi4uLY2NjQ0NDFxcWurq2UlJRPT04gIB/n5+fOzs7BwcH856+ioqKKion50mv+nzz9mTs0NDL4wjH4viHnoyHnoB/2uhvjnRjgmBP+/vz+8MzMzMz97cX/wK/85qijo6ORkZH/bUr+qj3+pT38jzUtLSzuqh/1sgj+9+Ta2tr/29L/1sz/zL/73IaGhoX62oH50F35zE7/c07+l0H5yED9kUD+dkD/sDz3xDv8kjn/wDj1uST/+/r++vH/9Orq6ur/7Of/5t/+89f86r3845/x0pj/po/4y4L/kXT50WP/g2H5yUT/n0T+b0P/tDv+tzfypDL8hTL4si7rpCIbGxvyrxb/9vP+6tj98tP/1cr458n+28X+3cP94q3/uqf/uKT+15v/rpj74JX/nIL9p4D51Xz61W/swGv7rmT+tmP+k2H9p1PmqTvzqC6ZUWL0AAAGXUlEQVRYw+2Yh19SURTHz7s85YGATBNIBQEVAyQQUyQ19ypzlZllapq2d7b33nvvfeef1vnvidFFiOrT30++fvou/dw1/edc+69fIBRjeq/FAM/q/g4EMEf1nz4J7E6pwIwI8diYgwIM8yKNvbCzgXY4Re8lanwezJxCobh/7EmrMvCV3tWKi2DVAUeoCr3R3D6Jo7rwL4jxlpqzTLXVn43f+PCUMuwNNS7FX5HM9YMMyG8OjiO2zRSb7GgcK/D0sHKU9SZoPSkABQ7nQCQpnWwYPFYqDubU3JbEEOOdQlAAyuBSq1SVGTLdFrC+uM418NxW6eGtk9hYveWzcl7QOKrNaR6CmW2haDN9aWD4qbbKveiPQmWWats0xFXbisClwbafZbcSW3d6e3KDE3WxJJwXFO3cagL3yYYEytWS7qEL2dk60CHi8/WUqtWzdYWo22BZTVeqwj0LkAv5sibMuwgm9WcJdFiiAsMDGgrgQ2zS15znNFo7FnylegMZYwNS58rdCy1A0zLMMXZ/VBQYy5sjLdiSmeYNrv8uWqAshoAyHepqss1SitUVMTL0HuaVACzN+xCJxFLapRyW4J791T//kVYxoRVEpDz5bQ4TKfqfCX6yzyjNAdmzQaIM6PN1MVjrYLObZLFZca5UkHmUVPM6ZhvNmXYdRb1cFKpNEFq3LqWt+8PDFzf/4hyRcdiwGxXMU1OMHgBvLYjTANML8NsAnMZejBggRTQVkN7YQugqm6qwL5aBNYmvwxEjpxGiA8AKmxyGRErIUG6cxGahz4ODKzZf+UpQExYYHLJXEuh2kI3frqhHNQ+U5yZmenTKqE83VABSoNMo+Vd6t+MfkuFhkpHk1WWnFnpAOeyCCfwOc6IVElJCUlSTLA39f0DfVcu7zkzJToWz6XUKTGfhWoJrm9RgTwfVCVFuBGozeoavvSl41gJ9tFJWGwvyo9wJz4XsBITE5OSNp2qr6/v779+ec+Kd4eBntsRsL7fuVG2MxOtQ2jbAsSiVGNQiQd66/vq+z/tWbFyzoc7f++qRk3Zyw1hzR07du6BNX199TdWIFbXjoeweMNfw4JOAYtSTZ43ecKavt7elSvnzOlaterl8u3rgYmKxbAR4jGynqiTQSykmjBh3Lhbvb1XL87p2rfq2iWxOG/Dn/AWE0OC3eWMNOXHUGch1fjxt25cvbija9+1S3lisXj7vUhX9bRAndsdMHjQyKy16eg9ZLCpASRVbgUu2V7nUw5lepmtLhDI0TRjnQF9hcBTUI6P5M284dAOP7mM0iEsSoUaXNO1Y9eq3cvFqDzxRpzpx1j5oCVk9WpCyFL8mBDkAVUGaUWsQlKOo0oJSeYHs1BFSHYb9pxNZ2vKKQKUKFePz2Y7fzM2uOFbbaFYYxBLcNbg4ODet7v2BanEQa7vsLDQEJdE3mQl0/GlM8gkijWR6BErnaTiIDXJVg1hpRGXMr7UTEgZoGQKQOnS+WcWjyXPGYa1hOO9FYzhgVcn4MEupBKwUIuRKxyWjF6JpC4GLBokHDDxCI2edugqzQ+PdXynUQgiJnxP5yJ6vh9+L87Ly+OxqB4jVxgse4pF7W6bFQOWjE5iIcRJE9GgQsuHEQ6PxWzlpIg1d/Lezo7gnXNsw8bFT56dPv3i7Nnz57dTf4XB4qWF2LCwYTXx0rIGX6QlFyIEcQpswSgmJnR2rP3Bjj14++jRY+vXHwyH5a6crc0maRRL8EMUrGyipqXezEJ1QSSs+XCC6znXcSjyMRIOi76xh5BmiqWGImjsJt5QrGQQMQyPhasz4CVt8fxQX3KxIVPAsvPzyQuHn21Tl6yFaIqU8i2EzIQUG6mmyUzakkOxLEJPxDJj6ewmMsE2teqrgFdjIT+dsi7MmTsCrBoyMc2k6SYBB0Al5liZKYPYaax8pAznnUlIba7BJZsBYCLdNVo7IW56vuJfiV3TCoKypgHKpIHhXPOZEWJVE17udlyoOIuv1zVSrFqSymMJWgfoLao2WUrQC4VWOQhKtlZ5FWaDA6Irxm+nulaFQq9YKBhQajJX6VlqsJNaVVikKHh5cMUSPVZKG+CLdM4gIBT7TSZ03a9jxRJ+JvRGZiL/MIH6jVjAsFRM0BLli9jQrzDM13a+hnQ/JGVFomGM/+YPSSPQurR/EktZACyMalSj+j36DJPXFUfYU441AAAAAElFTkSuQmCC");

        // String.replace substitutes every occurrence of the tag. A page
        // "<head><title>A</title></head>" becomes "<head><title>A</title>" followed by the
        // branding, "\n" and "</head>". A page without the tag is returned with no branding, and a
        // page with two such tags gets the branding twice.
        return new StringBuilder(indexFile.replace(REPLACEMENT_STRING,
                        new StringBuilder().append(branding).append('\n')
                        .append(REPLACEMENT_STRING).toString()));
    }
}
