/*
 * Turns the content gathered for one rendered page into HTML markup, and writes side files such as
 * a standalone SVG background, a JSON list of text widths, and copied script and image assets.
 * While the page is processed, writeOutTextBlock and drawText add a CSS rule per text div to css
 * and the div markup to textDivs, keyed by a name built from textID and the page number;
 * writeCustom sends other fragments into buffers for the head, form, form scripts and calculation
 * order. When the page ends, completeOutput picks a layout from viewMode, and every layout calls
 * addPageContent, which writes shared CSS, style classes, font faces, the background, visible text
 * and form sections in that order. Whether a text div is visible is decided only then, by testing
 * whether a later image or shape layer covers its bounds.
 */
package org.jpedal.render.output.html;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jpedal.external.ExternalHandlers;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.PdfPageData;
import org.jpedal.render.output.FontMapper;
import org.jpedal.render.output.FormViewerOptions;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.OutputModeOptions;
import org.jpedal.render.output.OutputUtils;
import org.jpedal.render.output.SVGShapeStyleStore;
import org.jpedal.render.output.TextBlock;
import org.jpedal.render.output.TextStyleStore;
import org.jpedal.render.output.html.style.HTMLTextStyleStore;
import org.jpedal.render.output.io.ImageFileType;
import org.jpedal.render.output.io.ImageType;
import org.jpedal.utils.InputStreamUtils;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.StringUtils;

/**
 * Outputs the content of a PDF page as HTML.
 */
public class HTMLDisplay extends OutputDisplay {


    /**
     * Set once by the static block below from the "buildNumber" property; holds the empty string
     * when the resource or the property is absent, so readers never see null after class loading.
     */
    public static String HTMLversion;

    static {
        // The resource is looked up through the class loader of ExternalHandlers; a null stream
        // (resource not on the class path) leaves props empty, which falls through to the empty
        // version string.
        final InputStream is = ExternalHandlers.class.getClassLoader().getResourceAsStream("version.num");

        final java.util.Properties props = new Properties();
        if (is != null) {
            try {
                // A read failure is only logged; any property not read by then is treated as
                // absent by the lookup below.
                props.load(is);
            } catch (final IOException ex) {
                LogWriter.writeLog("Exception: " + ex.getMessage());
            }
        }

        // getProperty returns null when the key is missing, which is the case that selects the
        // empty-string branch.
        final String versionSet = props.getProperty("buildNumber");
        if (versionSet != null) {
            HTMLversion = versionSet;
        } else {
            HTMLversion = "";
        }

    }

    /**
     * Write out the width of each visible text div to a JSON file for the page.
     */
    public static boolean includeAllWidths;


    /**
     * Collects the distinct text styles, y-scale values and transform matrices used on this page,
     * hands back the class names that writeOutTextBlock puts on each div, and is read back in
     * addTextCSSSection to write the matching CSS rules.
     */
    private final HTMLTextStyleStore htmlTextStyleStore;

    //******************************HTMLSpecific******************************************
    /**
     * Add html comments detailing the sections of the page to the html output.
     */
    private final boolean enableComments;

    /**
     * When true, addPageContent places a transparent, full-size div with z-index 1 and user
     * selection turned off over the page background.
     */
    private final boolean addOverlay;
    /**
     * Controls both whether the source PDF is embedded as Base64 after the last page and whether
     * the submit and save-as buttons appear in the toolbar.
     */
    private final boolean outputFdfxfaDump;
    /**
     * Read only in completeFORMS on page 1; when false the toolbar div is not written at all.
     */
    private final boolean outputMenu;

    /**
     * Read once when the class loads. When set, writeTextBlockCss places text with margins
     * relative to the previous block instead of absolute left/top, and writeOutTextBlock skips
     * dividing the y-scale by 4.
     */
    private static final boolean experimentalSelection = "true".equalsIgnoreCase(System.getProperty("experimentalSelection"));

    /**
     * All arguments except the settings flags read below go straight to OutputDisplay; the leading
     * 4 is passed through unchanged.
     */
    public HTMLDisplay(final String path, final int pageNumber, final int pageCount, final PdfPageData pageData,
                       final HTMLConversionOptions settings, final OutputModeOptions outputModeOptions, final ObjectStore objectStore) {
        super(4, path, pageNumber, pageCount, pageData, settings, outputModeOptions, objectStore);

        this.enableComments = !settings.getDisableComments();
        this.addJavaScript = settings.getAddJavaScript();
        this.inlineSVG = settings.getInlineSVG();
        this.addOverlay = settings.getOverlay();

        // Only FormViewerOptions carry the two menu flags; any other options object gets both set
        // to true, so the PDF dump and the toolbar are on by default.
        if (outputModeOptions instanceof FormViewerOptions) {
            final FormViewerOptions formViewerOptions = (FormViewerOptions) outputModeOptions;
            this.outputFdfxfaDump = formViewerOptions.getOutputFdfxfaDump();
            this.outputMenu = formViewerOptions.getOutputMenu();
        } else {
            this.outputFdfxfaDump = true;
            this.outputMenu = true;
        }

        // The comparison is true only when this display renders the final page, and the same flag
        // is given to both style stores.
        htmlTextStyleStore = new HTMLTextStyleStore(outputPageNumber == pageCount);
        svgShapeStyleStore = new SVGShapeStyleStore(outputPageNumber == pageCount);
    }

    /**
     * Writes the form layout. The document opening is emitted only for page 1 and the closing body
     * and html tags only when outputPageNumber equals endPage, so intermediate pages contribute
     * just their own page div and its content.
     */
    private void completeFORMS() {
        if (outputPageNumber == 1) {
            writeCustom(0, "<!DOCTYPE html >");
            writeCustom(0, "<html lang=\"en\">");
            writeCustom(0, "<head>");
            writeCustom(0, "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\" />");
            writeCustom(0, "<meta charset=\"utf-8\" />");
            // viewMode 13 adds the fixed menu styles, an embedded symbol font used by the menu
            // glyphs, the two copied scripts, a hidden post form and hidden divs holding the form
            // type and PDF name.
            if (viewMode == 13) {
                writeCustom(0, "<style>body{padding:0px; margin:0px; background-color:#191f2f;}\n" +
                        "#FDFXFA_Menu{text-align:center; width:100%; z-index:9999; color:white;background-color:#707784; position:fixed; font-size:32px; margin:0px; opacity:0.8; top:0px; min-width:300px;}\n" +
                        "#FDFXFA_Menu a{cursor:pointer; border-radius:5px; padding:5px; font-family: IDRSymbols; margin:5px 10px 5px 10px;}\n" +
                        "#FDFXFA_PageLabel{padding-left:5px;font-size:20px}\n" +
                        "#FDFXFA_PageCount{padding-right:5px;font-size:20px}\n" +
                        "#FDFXFA_Menu a:hover{background-color:#0e1319; color:#eddbd9;}\n" +
                        "@media print {#FDFXFA_Menu a{display:none}}\n" +
                        "#FDFXFA_PageLabel{min-width:20px;display:inline-block;}\n" +
                        "#FDFXFA_Processing{width:100%; height:100%; z-index:10000; position:fixed; background-color:black; opacity:0.8; color:white; top:0px;text-align: center; font-size:300px; font-family:IDRSymbols;}\n" +
                        "#FDFXFA_Processing span{top:50%;left:50%;margin:-50px 0 0 -50px}\n" +
                        "#FDFXFA_FormType,#FDFXFA_Form,#FDFXFA_PDFName,#FDFXFA_FormSubmitURL{display:none;}\n" +
                        "@font-face {font-family:'IDRSymbols'; src: url(data:application/x-font-woff;charset=utf-8;base64,d09GRk9UVE8AABXAAAsAAAAAHqgAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAABDRkYgAAADNAAAEecAABjLaEwijEZGVE0AABVAAAAAHAAAABx9NjoUR0RFRgAAFRwAAAAiAAAAJgAnAE1PUy8yAAABaAAAAEoAAABgRXjg9mNtYXAAAALoAAAANwAAAUIADfLLaGVhZAAAAQgAAAA1AAAANgwgJhRoaGVhAAABQAAAAB4AAAAkBnAEBWhtdHgAABVcAAAAYgAAAIZxOhexbWF4cAAAAWAAAAAGAAAABgAnUABuYW1lAAABtAAAATIAAAIr0D8cW3Bvc3QAAAMgAAAAEwAAACD/hgAyeJxjYGRgYADi6EaeR/H8Nl8ZuJlfAEUYrlRGcIDpxV1nGNT/P2Hey1QO5HIwMIFEAUvIDCkAAAB4nGNgZGBgimBgYIhifgEkGZj3MjAyoAIZADoTAn4AAAAAUAAAJwAAeJxjYGF+zjiBgZWBgamLaTcDA0MPhGa8z2DIyAQUZWDlZIADAQSTISDNNYWh4QPDB1Vmhf8WDFFMEQwMDUCNcAUKQMgIAJVIDIsAAHichY/NasJAFIXP+FfcSPEJbgsFBRMm2QRcVhHsoosE3BaVNAY0IzFZ2HUfocs+Q5+rj9GTZAjdOYu531zOnHsugBF+oNCcBywtKwzxYbmDO3xZ7uIJv5Z7GKpHy33cq1fLA/YvVKrekK/n+lfFCmO8W+5w7qflLl7wbbmHsRpZ7kPUzPKA/TcsYHDGFTlSJDiggGCCPaasPjQ8BJiR19wjZI2oP6KkLiVluAALc77maXIoZLKfiq+9YCbrZSiROZZFajJKmt8R55ywqx1ARXQ97QwxRMzZJbtb5kAYJ+VxS1jVE4q65lTEdSaXqQTzNtN/16ZfZXZ4O+0GWJmsWJk8icV3tcylnU72Asdzqti3cm6YIOfGzeZC78rdrWuVCZs4v3Bh0dpztdZyw/APH2JUPwAAeJxjYGBgZoBgGQZGBhCwAfIYwXwWBgUgzQKEQP4H1f//gSTD//8CjFCVDIxsDDDmiAUAW8IGyAB4nGNgZgCD/80MRgxYAAAoRAG4AHiczViJX5RV978Pw8MMoMP6oLzigCwuaMmguFTSiEppvfpzxYXQLDVNpNcFUzMHExAHBHHXTMQFCc1McwHBETfMpbTSNjVfdxEmRb0P3oH7fi+PWe/vL3g/w+fcc88992z33HPPg0RcXYkkSR79+w4ZOid5fMpUIrkQiUSqXkTtLalxLmofndrS9auUp4PrPeUg6SevIEK8g1wifIJIm6AWcb6kg+A3EC8SQFqTcNKRRJOexEJeIwPJcJJI3iFTyL/Ih2QBySA5ZAVZTwpJMfmS7CcV5Dg5Q74nv5Br5A5xkCekQXKVPKVOUowUO2va5PioqChtMGtDtDZ00Yau2hCjDd20obs29NCGntrQWxvitKGPNvTVhn7aEN80mDV9Zk2fWdNn1vSZNX1mTZ9Z02fW9Jk1fWZNn1nTZ9b0mTV9Zk2fWdNn1vRFa/qiNX3Rmr5oTV+0pi86pk/KB3OmT5703syQ9u90CImGzk4hOK2QoSlTZ82cnDJtxvOj++sMCZEypcVSlrREsknZUo60VMqV8qRlUr60XFohrZRWSaulNdJaaZ20XvpU2iB9Jm2UCqRNUqG0WdoibZW2SUXSdqlY+lwqkXaQduKIQ8nbpEryl+aC9K1U5xLh0s3lNV17XaNrlWudLLstdO/uGdvsnWaXm+/z8vYa4vXEe5D3bh8Xn0yfAp+dPqU+532e+Mb71vjZ/Lf6n7aVq/3KpfLy+r3luvKApy3V4saWbuXO2Yrar36vs5/eWJAqqWH0c4VV0C02Z7asWulchR5jVpu6RnaOYCcU9pAtrd9nY3/QvFEJsjNcDVfUUHZLDae3ZOMTOliNVSYXpezcWVS0c2dK0eTJKSmTTW/TQKV+mHNpwzC3RLVUyXY66vfYbKpDbkhwDlKyhnOXsd3tnDdOIzZOPsu1cv5KlYWTQy7A+nQHCNVZOC8bTThJvGqVjWU1ddUOh0THPKhRw3VqO9pW6aCG1OidoTRR6aiGVuud4cBs7dTwLJtDdt5zhigdHDX6CBAjHA/07eg4xdbmQZbtsWzcQiNLaeRhGinRVBpxnLbFn66+uXpBCfFg4wJY2wCMDwJYJI2gkXq6jiWJhYegHmej/kT/YmDt6CgFeLsmPOAZJuJaU62rUe8rzvvV6n09dbJKhdayina0wkEr5YZwdkihKjvWjtod1C43HUQCBc8frLIDrawBrSFU8DxhJ9rRSget0Hgy1XtKHbOH4cAegtYQQu2Kg1V0ZHb6Bz3UxFP/VZ0OOpUHzC7ItRCVAC7qwuyMgPAIfGX0hOKsrVNrm0ylh7GuhjO7Tb0vawTsz3HeV0OFbTTqJHU5Qr1PSvTT4wIznNKpRtVbGU67HtEnHFaGs65H3FiPq8rVb07/9NM3b3TvPnBobOyAo1dNgwOYfLMrdTFxErpHnHbI13ZO3I047aB0KydeDzB1mwPMJQK0rqeRFtnVmBrOIA2eOEBr259wvv8+cmHCMYDII0iNg3XABg3BXqkBQH8QLFemCaFnIeCQhNVX52Da/iWIiugDEDgSwHzcAhNephYDlc33mAtzMXdisgkOHqVuzx3c8Xfv2NQZytXT8OoUvPrnoNjYN05qXt34u1dt/le8imryKvqZV+W04rlL9CJV/zqfN/vHxr55VvPk+t89Cf1f8aRzkyddmjwpSKWJNElCzUnUqW3VtgpLYkk0kSVS7ZcEbLQbS8xBribRkRIdrYYqbKRaS0fqjfWz8xXOi9q8z0nfI+9y0mVoMiep27Zx8i9be86/vJsKA6NhIFsBs3SjYb5zDTD9DJhavxBu1sTAh/Y9waI2B/bqZWD2Q1jg94hhcBbzoD7r3pvy3t3wrEEyJGRh+UCJcCcOstS9kPVCV8h6UmA1OLvVuyqcDPTHyqFvQNxHAJaMxZYd1WCMvyi2nAPmOhU0ulWcRgBUqdkIl9t8SPX9BiyXToJFfgjsuzARTBFCdAaGs7ZrL5aU7J7L3Khv5kEZrszG8mvDIOFiuTiJNyH1wmnIch9rNfR1zlHGvKWICP68cgFO4rEFYWnlYd81l/agL9i+vPhVYep4yxQb5+O+fp314MQ44MCU5OSUDfL8ngzxh4Iv9kCYFAIFd5dBQbuLIohlAD3drQbjE068p4L81qyjnN9qPd/B+bbXKkUA0jjpv7mcCsd5BSexxvlw48Fx2ozzNRMnInjRiG/jmkxO0i889OXkj8udwVXqwvnj974tS+RkaBcofumXHzjJCMjkPKPiICfjNoPWc85U6s0Mt1Pq/Fws9KA6AMf/8EMseJxBrB/VAmve5U8gaMTTB6B55jPAH4sFQeMPz9hNTVAjNm0WsoL9DHD49GXMPtRbIN8xAJuN4+DNg53AvBvIMyBoxDgEAr2/FmAvRD0oeEbjDh0xNUGN2LSZO96A/JAQTmJCMUsYYIf8ex7Y7CtMqBW3r8VEiwBWjUZ8/IEpj+0a4DXCJ0Hjd9ZaTQI+IzZtFrKC/awGTtZdF1f1Ryvk35oMMUqFWP0Nxv1jeRN4RiNKOKaBqyA1cDW23OstaGGQd3OqiM/NZKIRsRnLt96zB/tZXDgpDMKO+J+sSkrBrC1bCjYVFaVumm6anjorJdjPWzpNX1L8vF2TC2dsN2G6vXBzMciuxTM3TzNNmzkjObgPNSt+rq5Tij5Ad7Ftx46UbeguPphi8pO8OR9lFHndSsT+12ioMXWE+ms3QAy/an8GBI2YggTtrEUD/NoPTTQw/xpiMTVBjcivXbc2yQo2PkkpKi4pKinmpIdHLy4NmxeGqjH3iETPHKSjdx0o1akH1MFKTlr2oryFeQuXpi/PyFucn5Wbtyx/yfIlK5aszMrPWIHf0k+WGRblLVqdvuiThcutOQsMzIoeBWmz4HVOuokzrxqmctIaacJ/6yiOrFCEsBbg8X1RJjNgdMsPRM7agAVsF1k4DnwtXEUB3gjaP4bYUTBNcaJsBiwWpSNKHFIM1pt/i3W/jcA87FBQvxgLfRpAM14SquJEfLgIjSewzqIid5t9DWJiPhproK49boaH9zAzVxMNcUYpn2xM37x547Lly2cvmzFjdvonpvmXlPepd4memU4CaQ9kCt2KujbcBGGxFgjrK5LznwJrAoLGy9bCtc+vWUwIwqVR8Oa3wzD54jpgd+wAN9aD6dEVccWuQY7rz8DODBPX4nVspOKQalpi+jgNwBEIFtkh6s5AuM/vx+H54rWiLNdPB3BIIki+IvNFLTbsFdVvKbAur2P3wxPigoou8+5CxKTVS+C7NB8skQNFRNvdJqhdQfJE5BebeQO7HCcJ/CsuA8uHL4m7uAB7b16HqGIrsEpR8XwSgN1OBzZiAbb06ges5WtguVwKMKIvVjOP21EzF7pBzPg+uHhkurA1KRkSH50DceckGHJ2H6bxjRDxf6cAevbE1NwGfKWb/4svJwerm/KBeZohe8garHauF5kDzXxXN2AnTgCcfxELcYEWPE5bhmKLT6goKdVmmNd6HOYlbwHMGW8RJluEQ1A1TORixgZxNNfAF7IFYMwEAEs5ZNcWC9fmEXwBqCPUWoW596W9WC+KH/P6geYvzmS2AVSP6jUVYkYsh/ztAGJ6jjZfyvJYjo26fwdCeywVcSyNvCQAscpUjmdZ2Ytp7gXWHNvet2uAJ6yAgUUrLPFMzqZZ0FyvV6fBj429xQH2FKc/vARmff4uTpDfEh8Pb4u7//FTGGxtC+lz3IAt+Bka22zDwrhJmA5fD495vhVbRgRC0PgK6GtdA+LHaQAfVYEn7WPQ0ntgSxJW+e8iqTjCTopFwUzwBAtfQRDdgM2YfybyeZG4bmlboWrebEhdNFoUY9FarBMlqvhbYS0X9bV4CFYK8Hzz26es1J/6yMaVB+iM/XT6fklNPqKjdervSBMvESJ1k6izaBP4dfGmeiniVqAHIEEDIfmPf4M2ao54zsQr8hT28kspVgOLnzB2N7PgMLj46Pp3T4CrInuvqgCb0L0Rj3PEkJMEB2IfYZH9ArN7LxJ154p4UjIwfSVeFA0VCo9+iQ19ZoKmF/ltES+FwZMYsg4gsU98AaUsCWyV0bDLPQ9ACsbWF33Q01lK9r9P42GIU1Spbl9AxrAt4K0WGdY6EjT3D0DzFh2NLNqt+3fFQmcsNHsEzF08PlUdxIEtwGr5HlHrRgC7FSaqS0dxr0VfFHgOQusqISrAD7T0VEydJtGNUNPJIvwktQsN1fn/rsaoHkobDxbO4sQQehNwMP1OEa2lMzxXjmJXlAkTdrvVB59X2jRMfKxHPyMlv4wm8uXGwwi7fBmYKKKteEwTJnFpz6N5nCzVrdJxl7iOFrBL4rJxUQQFK/+XE3aRngKIunxMEtcy5zsEatcpixLqwUlua9CLqrRJr4eENx6zo/jwmEWQcfwjwqU8V3u2zBtbILUa6xeR/28jHX3pv0lqIY1TjowJY67D7PI4mgU8NGx0mUzjdilHE8LCRlTILItWK7QiCxkhWtB1h6ErqoMoHr1JWMSY8g4dcONsu3aXSPXHdujqP/tR2T1hgluD0FAPDU6hYfiYOuZaaZf3QcPwMY/CDpXJDBqGJtSF2StkKjQwaCBJQq7QwL8VuqChLqKsvAYabDTPVzXQPOZ92q9AXYzUZ91O0256Pzsbxm4oNpZH87LBJDtfoQ6lJicHjf8Rm42OLs2inVh7m3NEhC2HVjpDbTZWGWaTjcW7indu3bmS2tmO3XtoUnmZL+1GTfiQiPS7bqV38DFtG0Orlthg6XFnkWKbJCa7ZHbyjGKbLPCdMquqeo77VVtZ1XeKbYKY7padVniaw+yyX52VmsS/HvxuW9XwLDHvQCOpXd+wsEYx0lIaKn11S/cV1DkrbqkV+v0sVQnzMNJDWKCtkIRicgCT+ruqmxKOyZeYPB2MADgrorBhLDaA7NhPT5ZKdFSFml2qo9lqgqJms5PObLeR9IniDFVr1VC9scyuhldIdNkBtf0+Ha2gR/Dpf/MmdaWuN81N37x415mr+Sa++pKWKCyYujCZBuHnQmUaTIMZRhaEH+gs2GS0FUt0TLGSrNYU651Hv1fGjT+zeOUqefou1KUXRMVzTEeKk86HLqCb6OfOSaeR55Dsqf05GRL/Oz78ztcaVqxiL9DIhVbkujH9DueHr1XgFfE6znnFxHC88kHfIxlaXUFTWjsFt/rVIEiUyFwrlzrdFi/mlV+I+MoRNUEUFt9AYCcSQQt+2W5gh9gGfPlF7NJRy2klArfGfEH0PZ6is72/ExaeOY15zAgAryGiUId0ALr3krhVZ6YhGTNE+94RN5OfX4OVueJT4MWfwCm5f27n0o1mkNS4rZuVN5aKz4fU2djziYzbPQoPtNTPB37xe32COOl+ajbnP/+ahEaiDKl9fPIJNGmp/Q1/t86l9ae4w82eoLcggYmiN9kh2rs3raLWioLZC9r9Y9Ch87jzIH4RKyJwW1Rr9TgU39sD56tzARqSxXSk4HwcD+OWpkNm429vgjM9SnQXwb9i/7jhEBplFdjv4G+gED91vQWxvokPAJLeAmCOHr7nZWB5xfsQbEhEVeKrqkQz1fRq+YvLuh9g01yAH8PE7g1tEP/CYhhHwtfWoZPSDcW7EbMJpT3lbc5/8JoK7Ho2Hr6WhSjjv3VH87e0ECeSH4egRB3ifM+FTINxs3pQ/Csu8Bd6T6cOUHG7nAfovWybekB2VgQ4D9JA9aDe+PQj/6deiq2ZB0302J9bV3a4rFkzWuV5hL5yrVnzINLGj7iJ/566E18STeaRY9JIFknb0ki9p20QDc2ynZQ9/6zCjfbnVdj+vAoT2ZPmsvE26g939uO14/e3Iy4XRLfQ711g0fiiaDxYh+ngFkiJCAPCskbkamY8KvQofJnzx7vtBtpS78n+FMRfP2jRBPEX2j4TxM/ii6NJEP/ijkUTRCattGiCpG0L/yYoP2Plkrz8Zfnp+YuXp69Ny81ct3hNzvK81Z/uLly7es+ygsz1aRsNaRsnZS8qSCsp2bxoB043BS42CxRClgHzvGX9GB/HjqfJeJd9niLX5OVInlq3rLkZk+fNWYMjche94z3/STgT0VnK1WvXfmhYPTd3fsbshVNSrfOT02Z9/HHuzNxZ69I2zDd4/ge3HruHAHicY2BkYGDgAWIxBjkGJgZGIFQDYhagCBMQM0IwAAscAHUAAAAAAAEAAAAA1BlXPwAAAADUeVgIAAAAANSjisx4nGN+wWDE/IIhkfkZQwqQPg7ED4A4CYgnAvFRIE5gfsGoDcUcCMxwAoiPAfFJoN4PzM8YLYD0TCA+AcRAfYyRQLoTiuvBGKieYQGDOkM7QzNDCsNRhr9AfgsQPgIALOsuRwAA) format('woff'); font-weight:normal; font-style:normal;}\n</style>");
                writeCustom(0, "</head>\n");
                writeCustom(0, "<body style=\"margin: 0;\" onload='updateFDFXFA()'>");
                writeCustom(0, "<script type=\"text/javascript\" src=\"js/EcmaJSAPI.js\"></script>");
                writeCustom(0, "<script type=\"text/javascript\" src=\"js/EcmaParser.js\"></script>");
                writeCustom(0, "<form id='FDFXFA_Form' method='post' action=''><textarea name='pdfdata' id='FDFXFA_Textarea'></textarea></form>");
                writeCustom(0, "<div id='FDFXFA_Processing'>&#xF010;</div>");
                writeCustom(0, "<div id='FDFXFA_FormType'>FDF</div>");
                // String.valueOf lets a null pdfFileName reach escapeHTML, which would otherwise
                // fail on value.length(), so the div then holds the text "null" instead of
                // throwing.
                writeCustom(0, "<div id='FDFXFA_PDFName'>" + escapeHTML(String.valueOf(pdfFileName)) + "</div>");

                //toolbar with the submit and save options only when the PDF is dumped into the page
                if (outputMenu) {
                    // The submit URL is JS-escaped first and HTML-escaped second because it sits
                    // inside a single-quoted JS string that itself sits inside a double-quoted
                    // onclick attribute; a null URL becomes an empty string. With outputFdfxfaDump
                    // false the submit and save anchors are dropped, leaving only the four
                    // navigation links and the page labels.
                    final String toolBarStr = "<div id='FDFXFA_Menu'>" + (outputFdfxfaDump ? "<a title='Submit Form'" : "") +
                            (outputFdfxfaDump ? "onclick=\"app.activeDocs[0].submitForm('" + (submitURL == null ? "" : escapeHTML(escapeJSString(submitURL))) + "')\">&#xF018;</a>" : "") +
                            "<a title='Go To FirstPage'onclick=\"app.execMenuItem('FirstPage')\">&#xF01C;</a>" +
                            "<a title='Go To PrevPage'onclick=\"app.execMenuItem('PrevPage')\">&#xF01D;</a>" +
                            "<label id='FDFXFA_PageLabel'><span>1</span></label>" +
                            "<label id='FDFXFA_PageCount'>/ <span>" + pageCount + "</span></label>" +
                            "<a title='Go To NextPage'onclick=\"app.execMenuItem('NextPage')\">&#xF01E;</a>" +
                            "<a title='Go To LastPage'onclick=\"app.execMenuItem('LastPage')\">&#xF01F;</a>" +
                            (outputFdfxfaDump ? "<a title='Save As Editable PDF'" : "") +
                            (outputFdfxfaDump ? "onclick=\"app.execMenuItem('SaveAs')\">&#xF01A;</a>" : "") + "</div>";
                    writeCustom(0, toolBarStr);
                }
            } else {
                writeCustom(0, "</head>\n");
                writeCustom(0, "<body style=\"margin: 0;\">");
            }
        }

        // The viewMode 13 page div gets a class, a 20px top margin and automatic side margins so
        // pages stack centred; other modes get a plain relatively positioned div of the scaled
        // canvas size.
        if (viewMode == 13) {
            writeCustom(0, "\n<div id=\"p" + outputPageNumber + "\" class=\"pageArea\" style=\"overflow: hidden; position: relative; width: " + canvasWidthScaled + "px; height: " + canvasHeightScaled + "px; margin-top:20px; margin-left:auto; margin-right:auto; background-color: white;\">");
        } else {
            writeCustom(0, "\n<div id=\"p" + outputPageNumber + "\" style=\"overflow: hidden; position: relative; width: " + canvasWidthScaled + "px; height: " + canvasHeightScaled + "px; background-color: white;\">");
        }

        //add javascript into top of htm if set
        if (addJavaScript && hasJavascript) {
            writeCommentToFile("<!-- javascript for validation -->\n");
            writeCustom(0, "<script type=\"text/javascript\" src=\"js/aform.js\"></script>");
            if (outputPageNumber == 1) {
                writeOutAFormJS();
            }
        }

        //check if there is anything in the top of the html
        if (topSection.length() > 0) {
            writeCustom(0, topSection.toString());
        }

        // Must run after the page div is opened and before it is closed, since everything it
        // writes belongs inside that div.
        addPageContent();

        writeCustom(0, "\n</div>");

        // Only the page equal to endPage closes the document; earlier pages leave body and html
        // open for later pages.
        if (outputPageNumber == endPage) {

            // The whole PDF file is read into memory and Base64-encoded into a hidden div. If
            // reading fails the error is logged and the closing tag is still written, so the
            // markup stays balanced.
            if (viewMode == 13 && !pdfAbsolutePath.isEmpty() && outputFdfxfaDump) {
                writeCustom(0, "<div id='FDFXFA_PDFDump' style='display:none;'>");
                try {
                    final byte[] data = ObjectStore.readFromFile(pdfAbsolutePath, null);
                    writeCustom(0, Base64.getEncoder().encodeToString(data));
                } catch (final Exception ex) {
                    LogWriter.writeLog(ex);
                }
                writeCustom(0, "</div>");
            }

            // Set the system property applyBranding to "true" to append the bundled branding text
            // just before the closing body tag.
            if ("true".equalsIgnoreCase(System.getProperty("applyBranding"))) {
                writeCustom(0, InputStreamUtils.readInputStreamToString(getClass().getResourceAsStream("/org/jpedal/render/output/formvu-branding.txt")));
            }

            writeCustom(0, "</body>");
            writeCustom(0, "</html>");
        }

        //check if svg mode and write out svg file
        if (isSVGMode && !inlineSVG) {
            writeOutSVGModeFile();
        }
    }

    /**
     * Unlike the form layout, every page here is a complete standalone document. Page 1 also
     * copies the viewer script and icons and writes index.html, which loads the pages.
     */
    private void completePAGETURNING() {
        writeCustom(0, "<!DOCTYPE html>");
        writeCustom(0, "<html lang=\"en\">");
        writeCustom(0, "<head>");
        writeCustom(0, "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\" />");
        writeCustom(0, "<meta charset=\"utf-8\" />");
        writeCustom(0, "</head>\n");
        writeCustom(0, "<body>");

        // The absolutely positioned container sized to the scaled canvas is the element the page
        // content is written into.
        writeCustom(0, "\n<div id=\"jpedal\" style=\"position:absolute;left:0px;top:0px; width: " + canvasWidthScaled + "px; height: " + canvasHeightScaled + "px; overflow: hidden; margin: 0 auto; box-shadow: 0 2px 6px rgba(100, 100, 100, 0.5);\">");

        addPageContent();

        writeCustom(0, "\n</div>");

        writeCustom(0, "</body>");
        writeCustom(0, "</html>");

        //extra bits for page
        if (outputPageNumber == 1) {
            writeOutJBookJS();
            writeOutPageTurningIndexFile();
        }

        //check if svg mode and write out svg file
        if (isSVGMode && !inlineSVG) {
            writeOutSVGModeFile();
        }
    }

    /**
     * Triggers the HTML page to be written out once all the page content has been processed.
     */
    @Override
    protected void completeOutput() {

        // For a redecoded page the rendered background is put into the SVG as an image element.
        // The image is taken from img/1 plus the extension; a standalone SVG file lives in the
        // fileName folder so the relative path resolves there, while inline SVG sits in the HTML
        // and needs the fileName prefix. When embedImageAsBase64 is set the image data is inlined
        // instead.
        if (isRedecode) {
            final ImageFileType imageFileType = customIO.getImageTypeUsed(ImageType.SVG);
            final String imgSrc;
            if (embedImageAsBase64) {
                imgSrc = customIO.createBase64ImageStream(backgroundImage, imageFileType);
            } else {
                if (!inlineSVG) {
                    imgSrc = "img/1" + imageFileType.getFileExtension();
                } else {
                    imgSrc = fileName + "/img/1" + imageFileType.getFileExtension();
                }
            }
            svgBuilder.drawImage("<image x=\"0\" y=\"0\" width=\"" + canvasWidthScaled + "\" height=\"" + canvasHeightScaled + "\" xlink:href=\"" + imgSrc + "\" />");
        }

        // Runs before any branch below, so the SVG content is finished before addPageContent or
        // writeOutSVGModeFile serialises svgBuilder.
        svgBuilder.finishPage();

        // viewMode 13 and 11 return after their own writers, so they skip the properties JSON, the
        // text-widths file and the general layout below. viewMode 12 copies its viewer assets on
        // page 1 and then continues into the general layout.
        if (viewMode == 13) {
            writeXFAContent();
            return;
        } else if (viewMode == 11) {
            completePAGETURNING();
            return;
        } else if (viewMode == 12 && outputPageNumber == 1) {
            writeOutIDRViewerAssets();
        }

        // The properties JSON is written only once, while rendering page 1 in viewMode 0.
        if (viewMode == 0 && outputPageNumber == 1) {
            writeOutPropertiesJSON();
        }

        // Only honoured on the general path; viewMode 13 and 11 have already returned.
        if (includeAllWidths) {
            writeOutTextWidthsFile();
        }

        // viewMode 12 always forces a full document. A value already true stays true and is never
        // cleared here.
        if (!completeDocument) {
            completeDocument = viewMode == 12;
        }

        if (completeDocument) {
            writeCustom(0, "<!DOCTYPE html >");
            writeCustom(0, "<html lang=\"en\">");
            writeCustom(0, "<head>");
            writeCustom(0, "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\" />");
            writeCustom(0, "<meta charset=\"utf-8\" />");
            writeCustom(0, "</head>\n");
            writeCustom(0, "<body style=\"margin: 0;\">");
        }

        // Defaults the container id to "p" plus the page number, for example "p3" for page 3; an
        // id set before this call is kept.
        if (containerId == null) {
            containerId = "p" + outputPageNumber;
        }

        writeCustom(0, "\n<div id=\"" + containerId + "\" style=\"overflow: hidden; position: relative; background-color: white; width: " + canvasWidthScaled + "px; height: " + canvasHeightScaled + "px;\">");

        //add javascript into top of htm if set
        if (addJavaScript && hasJavascript) {
            writeCommentToFile("<!-- javascript for validation -->\n");
            writeCustom(0, "<script type=\"text/javascript\" src=\"js/aform.js\"></script>");
            if (outputPageNumber == 1) {
                writeOutAFormJS();
            }
        }

        //check if there is anything in the top of the html
        if (topSection.length() > 0) {
            writeCustom(0, topSection.toString());
        }

        addPageContent();

        writeCustom(0, "\n</div>");

        if (completeDocument) {
            writeCustom(0, "</body>");
            writeCustom(0, "</html>");
        }

        //check if svg mode and write out svg file
        if (isSVGMode && !inlineSVG) {
            writeOutSVGModeFile();
        }
    }

    /**
     * Copies the two XFA scripts into rootDir/js on every call, then writes the page. Each file is
     * streamed in 64 KB chunks until read returns -1. An IOException on one file is logged and the
     * loop continues with the next.
     */
    private void writeXFAContent() {
        final String[] jsFiles = {"EcmaParser", "EcmaJSAPI"};
        final String[] jsExt = {"js", "js"};

        final File jsDir = new File(rootDir + "/js");
        if (!jsDir.exists()) {
            jsDir.mkdir();
        }

        for (int z = 0; z < jsFiles.length; z++) {
            final File dest = new File(rootDir + "/js/" + jsFiles[z] + '.' + jsExt[z]);
            try (final InputStream inputStream = getClass().getResourceAsStream("/com/fenrevia/pdf/acroforms/xfa/res/js/" + jsFiles[z] + '.' + jsExt[z]);
                 final OutputStream outputStream = new FileOutputStream(dest)) {
                final byte[] buf = new byte[65536];
                int bytesRead;
                while ((bytesRead = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, bytesRead);
                }
            } catch (final IOException ex) {
                LogWriter.writeLog(ex);
            }
        }

        completeFORMS();
    }

    /**
     * Every text div uses class t, which scales it by 0.25. This is why widths, sizes, spacing and
     * margins elsewhere are multiplied by 4: text is laid out at four times its size and shrunk.
     * The transform origin matches the top or bottom anchor chosen in writeTextBlockCss, so the
     * scale does not move the div off its position.
     */
    private void addSharedCSSSection() {

        writeCommentToFile("\n<!-- Begin shared CSS values -->");
        writeCustom(0, "<style class=\"shared-css\" type=\"text/css\" >");

        writeCustom(0, ".t {");
        if (!debugTextUseBottomLeftOrigin) {
            writeCustom(0, "\t-webkit-transform-origin: top left;");
            writeCustom(0, "\t-ms-transform-origin: top left;");
            writeCustom(0, "\ttransform-origin: top left;");
        } else {
            writeCustom(0, "\t-webkit-transform-origin: bottom left;");
            writeCustom(0, "\t-ms-transform-origin: bottom left;");
            writeCustom(0, "\ttransform-origin: bottom left;");
        }
        writeCustom(0, "\t-webkit-transform: scale(0.25);");
        writeCustom(0, "\t-ms-transform: scale(0.25);");
        writeCustom(0, "\ttransform: scale(0.25);");
        writeCustom(0, "\tz-index: 2;");
        writeCustom(0, "\tposition: absolute;");
        writeCustom(0, "\twhite-space: pre;");
        writeCustom(0, "\toverflow: visible;");
        writeCustom(0, "\tline-height: 1.5;");
        writeCustom(0, "}");

        // When text is not real, getStyleClass gives it fill and stroke with alpha 0, so it cannot
        // be seen. These rules keep selected glyphs transparent while still drawing a blue
        // highlight, so selection shows over the background image without revealing the hidden
        // text.
        if (!isRealText && isTextSelectable && !debugDisableSelectionInvisibility) {
            writeCustom(0, ".t::-moz-selection {");
            writeCustom(0, "\tcolor: transparent;");
            writeCustom(0, "\tbackground: rgba(0, 106, 173, 0.4);");
            writeCustom(0, "}");

            writeCustom(0, ".t::selection {");
            writeCustom(0, "\tcolor: transparent;");
            writeCustom(0, "\tbackground: rgba(0, 106, 173, 0.4);");
            writeCustom(0, "}");
        }

        writeCustom(0, "</style>");
        writeCommentToFile("<!-- End shared CSS values -->\n");
    }

    /**
     * Builds the standalone SVG for the page. Clips and shape styles go in defs, the shape paths
     * follow, and any glyph shapes come last in their own defs. It is written to /fileName/page,
     * for example /doc/2.svgz for page 2 of "doc" when compressSVG is set, or /doc/2.svg
     * otherwise.
     */
    private void writeOutSVGModeFile() {
        StringBuilder shapeStyles = SVGShapeStyleStore.getSvgCssStyles(svgShapeStyleStore);
        // The CDATA style block is added only when there are styles, so a page without shapes gets
        // no empty style element.
        if (shapeStyles.length() > 0) {
            shapeStyles = new StringBuilder("<style type=\"text/css\"><![CDATA[").append(shapeStyles).append("\n]]></style>\n");
        }

        final String svgClips = svgBuilder.getClips();

        String shapeText = "";
        if (fonts_as_shapes.length() > 0) {
            shapeText = "<defs>\n" + fonts_as_shapes + "\n</defs>\n";
        }

        final StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");

        //add doc type
        sb.append("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\"\n");
        sb.append("\"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n");

        //define size of canvas
        sb.append("<svg viewBox=\"0 0 ").append(canvasWidthScaled).append(' ').append(canvasHeightScaled).append("\" ");

        sb.append("version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n");

        //add custom styles to ensure shapes are correct
        sb.append("<defs>\n");
        sb.append(svgClips);
        sb.append(shapeStyles);
        sb.append("</defs>\n");

        //add shape paths to canvas
        sb.append(svgBuilder.toString());

        sb.append(shapeText);

        // close svg
        sb.append("</svg>");

        final String path = '/' + fileName + '/' + outputPageNumber;
        if (compressSVG) {
            customIO.writeGZIPCompressedFile(rootDir, path + ".svgz", sb);
        } else {
            customIO.writePlainTextFile(rootDir, path + ".svg", sb);
        }
    }

    /**
     * Writes the single index.html that loads pages on demand. The onload call passes the page
     * count, the scaled width and height, an empty string argument and the thumbnail image
     * extension; for 10 pages at 600 by 800 the call starts makeAjaxPage('html',10,600,800,'',
     * followed by the extension.
     */
    private void writeOutPageTurningIndexFile() {
        final StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html >\n");
        sb.append("<html lang=\"en\">\n");
        sb.append("\t<head>\n");
        sb.append("\t\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />\n");
        sb.append("\t\t<script type=\"text/javascript\" src=\"js/jBook.js\"></script>\n");

        sb.append("\t\t<meta charset=\"utf-8\" />\n");
        sb.append("\t</head>\n");
        sb.append("\t<body onload=\"makeAjaxPage('html',").append(pageCount).append(',').append(canvasWidthScaled).append(',').append(canvasHeightScaled).append(",'").append("','").append(customIO.getImageTypeUsed(ImageType.THUMBNAIL).getFileExtension()).append("')\">\n");
        sb.append("\t\t<div id=\"main\">\n");
        sb.append("\t\t\t<div id=\"userTop\">");
        sb.append("</div>\n");
        sb.append("\t\t\t<div id=\"toolBar\"></div>\n");
        sb.append("\t\t\t<div id=\"userLeft\">");
        sb.append("</div>\n");
        sb.append("\t\t\t<div id=\"container\"></div>\n");
        sb.append("\t\t\t<div id=\"userRight\">");
        sb.append("</div>\n");
        sb.append("\t\t\t<div id=\"userBottom\">");
        sb.append("</div>\n");
        sb.append("\t\t</div>\n");
        sb.append("\t</body>\n");
        sb.append("</html>\n");

        customIO.writePlainTextFile(rootDir, "/index.html", sb);
    }

    /**
     * Writes {"ids":[...],"widths":[...]} to /textWidths/page.json. Both arrays are filled in the
     * same loop, so index i of widths belongs to id i, and divs hidden by isDivVisible are left
     * out. The trailing commas are cut only when something was added; an empty page gives
     * {"ids":[],"widths":[]}.
     */
    private void writeOutTextWidthsFile() {
        final StringBuilder ids = new StringBuilder();
        final StringBuilder widths = new StringBuilder();

        for (final Map.Entry<String, Integer> div : divWidths.entrySet()) {
            if (isDivVisible(div.getKey())) {
                ids.append('"').append(div.getKey()).append("\",");
                widths.append(div.getValue()).append(',');
            }
        }
        if (ids.length() != 0) {
            ids.setLength(ids.length() - 1);
            widths.setLength(widths.length() - 1);
        }

        final StringBuilder output = new StringBuilder();
        output.append('{').append("\"ids\":[").append(ids).append("],").append("\"widths\":[").append(widths).append(']').append('}');

        customIO.writePlainTextFile(rootDir, "/textWidths/" + outputPageNumber + ".json", output);
    }

    /**
     * Writes the per-div rules in css, then one rule per style class, then the y-scale and matrix
     * classes. The style classes are written only when css has content. form_css is written
     * whenever present and is then cleared, so the same form rules are not written again.
     */
    private void addTextCSSSection() {

        writeCommentToFile("\n<!-- Begin inline CSS -->");

        //add CSS section up front for each font, style and color set and each position
        writeCustom(0, "<style type=\"text/css\" >\n");
        if (css.length() > 0) {
            writeCustom(0, css.toString());

            for (final Map.Entry<TextStyleStore.Style, String> entry : htmlTextStyleStore.getStyles().entrySet()) {

                final TextStyleStore.Style style = entry.getKey();

                final String fontSize = style.getFontSize();
                final String fontFamily = style.getFontFamily();
                final int[] fontColor = OutputUtils.argbToIntArray(style.getFontColor());
                final String fontWeight = style.getFontWeight();
                final String fontStyle = style.getFontStyle();
                final String strokeColor = style.getStrokeColor();
                final String strokeWidth = style.getStrokeWidth();

                final String styleName = entry.getValue();

                writeCustom(0, '.' + styleName + '{');
                writeCustom(0, "\tFONT-SIZE: " + fontSize + "px;");
                writeCustom(0, "\tFONT-FAMILY: " + fontFamily + ';');
                // Partly transparent colours use rgba with the alpha rounded to 2 decimals, for
                // example alpha 128 gives 128/255 ≈ 0.5. Fully opaque colours use plain rgb.
                if (fontColor[3] < 255) {
                    writeCustom(0, "\tcolor: rgba(" + fontColor[0] + ", " + fontColor[1] + ", " + fontColor[2] + ", " + OutputUtils.round2DP(fontColor[3] / 255.0f) + ");");
                } else {
                    writeCustom(0, "\tcolor: rgb(" + fontColor[0] + ',' + fontColor[1] + ',' + fontColor[2] + ");");
                }

                // Weight and style are left out when "normal", since that is already the CSS
                // default.
                if (!fontWeight.equals("normal")) {
                    writeCustom(0, "\tFONT-WEIGHT: " + fontWeight + ';');
                }
                if (!fontStyle.equals("normal")) {
                    writeCustom(0, "\tFONT-STYLE: " + fontStyle + ';');
                }
                // getStyleClass sets both values to null when the stroke alpha is 0 or the width
                // rounds to 0, so no outline rule is written in those cases.
                if (strokeColor != null && strokeWidth != null) {
                    writeCustom(0, "\t-webkit-text-stroke: " + strokeWidth + "px " + strokeColor + ';');
                    writeCustom(0, "\ttext-stroke: " + strokeWidth + "px " + strokeColor + ';');
                }

                writeCustom(0, "}\n");

            }

            // These classes replace the transform of the shared t class, so each must repeat the
            // 0.25 page scale itself.
            final String pageScale = "0.25";

            //y scaling
            for (final Map.Entry<String, Integer> entry : htmlTextStyleStore.getFontYScaleMap().entrySet()) {
                // The map key is the x factor stored by writeOutTextBlock, already divided by 4
                // unless experimentalSelection is set. For example, Trm[0][0]=12 and Trm[1][1]=10
                // give a ratio of 1.2, stored as 0.3, which produces scale(0.3, 0.25).
                writeCustom(0, ".t.v" + entry.getValue() + '_' + outputPageNumber + '{');
                final String[] prefixes = {"-webkit-", "-ms-", ""};
                for (final String prefix : prefixes) {
                    writeCustom(0, '\t' + prefix + "transform: scale(" + entry.getKey() + ", " + pageScale + ");");
                }
                writeCustom(0, "}\n");
            }

            //matrix
            for (final Map.Entry<HTMLTextStyleStore.MatrixKey, Integer> entry : htmlTextStyleStore.getFontMatrixMap().entrySet()) {
                // The translation parts are written as 0 because the div is already placed by
                // left/top in its own id rule; only the rotation and skew come from the matrix,
                // and scale(0.25) is appended after it.
                writeCustom(0, ".t.m" + entry.getValue() + '_' + outputPageNumber + '{');

                final String[] matrixArray = entry.getKey().getMatrixArray();
                final String[] prefixes = {"-webkit-", "-ms-", ""};
                for (final String prefix : prefixes) {
                    writeCustom(0, '\t' + prefix + "transform: matrix(" + matrixArray[0] + ',' + matrixArray[1] + ',' + matrixArray[2] + ',' + matrixArray[3] + ',' + 0 + ", " + 0 + ") scale(" + pageScale + ");");
                }
                writeCustom(0, "}\n");
            }
        }
        if (form_css.length() > 0) {
            writeCustom(0, form_css);
            form_css.setLength(0);
        }

        writeCustom(0, "</style>");

        writeCommentToFile("<!-- End inline CSS -->");
    }

    /**
     * Builds the same SVG as writeOutSVGModeFile but for embedding in the page, with id, width and
     * height. styleInfo opens a style attribute without closing it, and this method appends the
     * remaining declarations and the closing quote.
     */
    private String generateInlineSvg(final String styleInfo) {
        StringBuilder shapeStyles = SVGShapeStyleStore.getSvgCssStyles(svgShapeStyleStore);
        if (shapeStyles.length() > 0) {
            shapeStyles = new StringBuilder("<style type=\"text/css\"><![CDATA[").append(shapeStyles).append("\n]]></style>\n");
        }

        final String svgClips = svgBuilder.getClips();

        String shapeText = "";
        if (fonts_as_shapes.length() > 0) {
            shapeText = "<defs>\n" + fonts_as_shapes + "\n</defs>\n";
        }

        return "<svg id=\"pdf" + outputPageNumber + "\" width=\"" + canvasWidthScaled + "\" height=\"" + canvasHeightScaled + "\" viewBox=\"0 0 " + canvasWidthScaled + ' ' + canvasHeightScaled + '"' + styleInfo + " -moz-transform:scale(1); z-index: 0; isolation: isolate;\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n<defs>\n" +
                //add clipping path
                svgClips +
                //add shape styles if we have any
                shapeStyles +
                // close bracket for defs section
                "</defs>\n" +
                //add shape paths to canvas
                svgBuilder.toString() +
                //include inline font path definitions
                shapeText +
                //close off tag
                "</svg>";
    }

    /**
     * Used to generate XHTML for a single page.
     */
    private void addPageContent() {

        // requiresTextGlobal is set by writeTextBlockCss, so the shared t rule appears only when
        // at least one text block was written.
        if (isTextSelectable && requiresTextGlobal) {
            addSharedCSSSection();
        }

        //if text is active we need to add the css into the top of page
        if (css.length() > 0 || form_css.length() > 0) {
            addTextCSSSection();
        }

        //writeList any embedded fonts used in the page
        final List<String> fontFaces = fontHelper.getFontFaces();
        if (!fontFaces.isEmpty() && isTextSelectable) {
            writeCommentToFile("\n<!-- Begin embedded font definitions -->");
            writeCustom(0, "<style id=\"fonts" + outputPageNumber + "\" type=\"text/css\" >\n");

            for (final String fontFace : fontFaces) {
                writeCustom(0, fontFace);
            }

            writeCustom(0, "</style>");
            writeCommentToFile("<!-- End embedded font definitions -->");
        }

        //write out background
        writeCommentToFile("\n<!-- Begin page background -->");
        // The overlay comes before the background so it sits above it (z-index 1) and below the
        // text divs (z-index 2 from the t class).
        if (addOverlay) {
            String overlayStyles = "width:100%; height:100%; position:absolute; z-index:1; background-color:rgba(0,0,0,0); -webkit-user-select: none;";
            writeCustom(0, "<div id=\"pg" + outputPageNumber + "Overlay\" style=\"" + overlayStyles + "\"></div>");
        }
        // getBackgroundElement returns an inline SVG, an object pointing at the SVG file, or an
        // img, depending on isSVGMode and inlineSVG.
        writeCustom(0, "<div id=\"pg" + outputPageNumber + "\" style=\"-webkit-user-select: none;\">" + getBackgroundElement() + "</div>");
        writeCommentToFile("<!-- End page background -->\n");

        // Entries found as keys in textDivs are div names and are swapped for their stored markup
        // only if isDivVisible allows it. Any other entry is taken as raw markup and appended
        // unchanged, keeping the original order.
        if (!listOfTextDivs.isEmpty()) {
            final StringBuilder finalText = new StringBuilder(10000);

            for (final String rawValue : listOfTextDivs) {
                final String value = textDivs.get(rawValue);
                if (value == null) {
                    finalText.append(rawValue);
                } else {
                    if (isDivVisible(rawValue)) {
                        finalText.append(value);
                    }
                }
            }

            String testData = finalText.toString();

            // Turns plain URLs in the text into links unless link generation is disabled or the
            // system property disableOutboundLinks is "true". The lookbehind skips a URL that
            // directly follows an existing href quote. The pattern needs one of the listed
            // schemes, "//", and at least two dots, and stops at the next '<' or space, so an
            // address with only one dot stays plain text.
            if (!disableLinkGeneration && !"true".equalsIgnoreCase(System.getProperty("disableOutboundLinks"))) {
                final String regex = "(?<!\\<a\\ href=\")(https?|ftp|sftp|telnet):(//)[a-zA-Z0-9]+(\\.)[a-zA-Z0-9_-]+(\\.)[^< ]*";
                testData = testData.replaceAll(regex, "<a href=\"$0\" target=\"_blank\" style=\"color: inherit; text-decoration: none;\">$0</a>");
            }

            //make active page areas for links and writeList out the text
            writeCommentToFile("\n<!-- Begin text definitions (Positioned/styled in CSS) -->");

            // Write out the (now corrected) text
            writeCustom(0, testData);
            writeCommentToFile("<!-- End text definitions -->\n");
        }

        //add JS for form fields if needed
        if (addJavaScript) {
            writeCommentToFile("\n<!-- Begin form JavaScript -->");
            writeCustom(0, "<script type=\"text/javascript\">");

            writeCustom(0, formJSOnLoad.toString() + '\n');

            writeCustom(0, "function calculateEvent() {");
            writeCustom(0, formJS.toString());
            for (final String s : calculationOrder) {
                writeCustom(0, StringUtils.makeHTMLNameSafe(s) + "();");
            }
            writeCustom(0, "}");

            writeCustom(0, "</script>");
            writeCommentToFile("\n<!-- End form JavaScript -->");
        }

        //Add form data
        if (form.length() > 0) {
            writeCommentToFile("\n<!-- Begin Form Data -->");
            writeCustom(0, formTag);
            writeCustom(0, form.toString());
            writeCustom(0, "</form>");

            writeCommentToFile("<!-- End Form Data -->");

            //Only create replaceCheck call for every page if images are found
            if (jsImagesAdded) {
                writeCustom(0, "\n<!-- call to setup Radio and Checkboxes as images, without this call images dont work for them -->\n" +
                        "<script type=\"text/javascript\">\n" +
                        "replaceChecks(" + embedImageAsBase64 + ");\n" +
                        "</script>");
            }
        }
    }

    /**
     * styleInfo is an unfinished style attribute that each branch completes. For a raster
     * background the image is inlined as Base64 or referenced as fileName/page plus extension; for
     * example, page 4 of "doc" points at doc/4 followed by the background image extension.
     */
    private String getBackgroundElement() {
        final String styleInfo = " style=\"width:" + canvasWidthScaled + "px; height:" + canvasHeightScaled + "px;";
        if (isSVGMode) {
            if (inlineSVG) {
                return generateInlineSvg(styleInfo);
            } else {
                final String fileExtension = compressSVG ? ".svgz" : ".svg";
                return "<object width=\"" + canvasWidthScaled + "\" height=\"" + canvasHeightScaled + "\" data=\"" + fileName + '/' + outputPageNumber + fileExtension + "\" type=\"image/svg+xml\" id=\"pdf" + outputPageNumber + "\"" + styleInfo + " -moz-transform:scale(1); z-index: 0;\"></object>";
            }
        } else {
            final ImageFileType imageFileType = customIO.getImageTypeUsed(ImageType.BACKGROUND);

            final String imgSrc;
            if (embedImageAsBase64 && !isSVGMode) {
                imgSrc = customIO.createBase64ImageStream(backgroundImage, imageFileType);
            } else {
                imgSrc = fileName + '/' + outputPageNumber + imageFileType.getFileExtension();
            }
            return "<img src=\"" + imgSrc + "\" id=\"pdf" + outputPageNumber + '"' + styleInfo + "\"/>";
        }
    }


    /**
     * Copies the page-turning script to /js and its icons to assets under rootDir. Called only for
     * page 1 from completePAGETURNING.
     */
    private void writeOutJBookJS() {
        //jBook js files
        customIO.writeFileFromStream(rootDir, "/js/jBook.js", this.getClass().getResourceAsStream("/org/jpedal/examples/html/jBook.js"));

        //jBook graphics
        customIO.writeFileFromStream(rootDir, "assets/nav.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/nav.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgThumbs.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgThumbs.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgNext.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgNext.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgPrev.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgPrev.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgZoomIn.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgZoomIn.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgZoomOut.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgZoomOut.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgShare.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgShare.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgBegin.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgBegin.png"));
        customIO.writeFileFromStream(rootDir, "assets/pgLast.png", this.getClass().getResourceAsStream("/org/jpedal/examples/html/icons/pgLast.png"));
    }

    /**
     * Called only while writing page 1, so the file is copied once and later pages reuse it
     * through their script tags.
     */
    private void writeOutAFormJS() {
        customIO.writeFileFromStream(rootDir, "/js/aform.js", this.getClass().getResourceAsStream("/org/jpedal/examples/html/aform.js"));
    }

    /**
     * Create id from textID number - used to identify divs of text in html file.
     */
    private String getDivName() {
        // textID is written in base 36 to keep ids short: textID 35 on page 2 gives "tz_2", and 36
        // gives "t10_2". The page suffix keeps ids unique when pages share one document.
        return 't' + Integer.toString(textID, 36) + '_' + outputPageNumber;
    }

    /**
     * Set by writeTextBlockCss and read right after it in writeOutTextBlock; -1 means the current
     * block needs no matrix class.
     */
    private int currentMatrixKey = -1;
    /**
     * Used only with experimentalSelection: holds the previous block's rounded y so margin-top can
     * be written relative to it.
     */
    private int lastTy;

    @Override
    protected void writeOutTextBlock(final TextBlock textBlock) {
        if (textBlock == null) {
            throw new RuntimeException("writeOutTextBlock() called incorrectly.  Attempted to write out text with empty text block use flushText().");
        }

        final float fontSize = textBlock.getFontSize();

        //ignore text smaller than 1
        if (fontSize < 1.0f) {
            return;
        }

        final String divName = getDivName();
        // Recorded before writing, at four times the scaled width to match the 0.25 div scale; for
        // example, width 50 at scaling 1 stores 200.
        if (includeAllWidths) {
            // multiply by 4 as character divs use a scale factor of 0.25
            divWidths.put(divName, (int) (textBlock.getWidth() * scaling * 4f));
        }

        // Must run first: it sets requiresTransform and currentMatrixKey, which the code below
        // reads for this same block.
        writeTextBlockCss(divName, textBlock);

        String yScaleString = "";
        // A y-scale class is needed only without a matrix class, since a matrix already carries
        // any stretching. The ratio snaps to 1 when it is infinite, NaN, or within the tolerance,
        // which is 0.05 below font size 8 and 0.01 otherwise; for example, size 6 with ratio 1.04
        // snaps to 1, while size 12 with the same ratio keeps 1.04.
        if (!requiresTransform) {
            float[][] Trm = textBlock.getTrm();

            float yScale = Trm[0][0] / Trm[1][1];

            final float yScaleTolerance = (fontSize < 8.0f) ? 0.05f : 0.01f;
            if (Float.isInfinite(yScale) ||
                    Float.isNaN(yScale) ||
                    (yScale < 1.0f + yScaleTolerance && yScale > 1.0f - yScaleTolerance)) {
                yScale = 1;
            }

            // The test is made before the divide by 4, so only ratios outside the tolerance
            // produce a class.
            if (yScale != 1) {
                if (!experimentalSelection) {
                    yScale /= 4.0f;
                }
                yScaleString = "v" + htmlTextStyleStore.getFontYScaleKey(OutputUtils.round3DP(yScale)) + '_' + outputPageNumber + ' ';
            }
        }

        String matrixClass = "";
        if (currentMatrixKey != -1) {
            matrixClass = "m" + currentMatrixKey + '_' + outputPageNumber + ' ';
        }

        // Right-to-left text is stored in logical order, so it is reversed and wrapped in a bdo
        // element with dir rtl to display in the right direction.
        String text = textBlock.getOutputString(true);
        if (textBlock.isRtl()) {
            text = "<bdo dir='rtl'>" + new StringBuilder(text).reverse() + "</bdo>";
        }

        final String styleClass = getStyleClass(textBlock);
        // Class order is the shared t, then the optional y-scale or matrix class, then the style
        // class.
        textDivs.put(divName, "<div id=\"" + divName + "\" class=\"t " + yScaleString + matrixClass + styleClass + "\">" + text + "</div>\n");

        // Passes the div name to the superclass through section 6; addPageContent later looks
        // these names up in textDivs.
        writeCustom(6, divName);
        final float[] textBlockBounds = textBlock.getBounds();
        // Bounds are cut to int and stored with the current objectLayer; isDivVisible uses both to
        // test whether later layers cover this div.
        textDivLocation.put(divName, new Rectangle((int) textBlockBounds[0], (int) textBlockBounds[1], (int) textBlockBounds[2], (int) textBlockBounds[3]));
        textDivLocationCount.put(divName, objectLayer);
        // Incremented only after a block has been written, so dropped blocks leave no gaps in the
        // div names.
        this.textID++;
    }

    /**
     * Maps a block to its style class. Real text uses the block's fill and stroke colours;
     * otherwise both are white with alpha 0, so the text is invisible and has no outline. The font
     * size is scaled by scaling times 4, for example size 10 at scaling 1.5 gives 60.
     */
    private String getStyleClass(final TextBlock textBlock) {

        final FontMapper fontMapper = textBlock.getFontMapper();

        final String fontWeight = fontMapper.getWeight();
        final String fontStyle = fontMapper.getStyle();

        final String fontFamily = fontHelper.getFontFamily(fontMapper);

        final int fillColor;
        final int strokeColor;

        if (isRealText) {
            fillColor = textBlock.getFillColor();
            strokeColor = textBlock.getStrokeColor();
        } else {
            fillColor = 0x00_FF_FF_FF;//white
            strokeColor = 0x00_FF_FF_FF;//white
        }

        //multiply by 4 as we use a scale factor of 0.25
        final float textScaling = scaling * 4f;
        final float fontSize = textBlock.getFontSize() * textScaling;
        final String fontSizeAsString = OutputUtils.round1DP(fontSize);

        final int[] rgba = OutputUtils.argbToIntArray(strokeColor);
        String strokeColorAsString = null;
        String strokeWidthAsString = null;
        // The stroke width is the line width times the already scaled font size and is rounded to
        // 1 decimal; a result of "0" means no outline. A partly transparent stroke uses rgba, an
        // opaque one uses hex.
        if (rgba[3] != 0) {//alpha of 0 is invisible, so dont include as outline
            final BasicStroke stroke = (BasicStroke) textBlock.getStroke();
            strokeWidthAsString = OutputUtils.round1DP(stroke.getLineWidth() * fontSize);
            if (strokeWidthAsString.equals("0")) {
                strokeWidthAsString = null;
            } else {
                if (rgba[3] < 255) {
                    strokeColorAsString = "rgba(" + rgba[0] + ", " + rgba[1] + ", " + rgba[2] + ", " + OutputUtils.round2DP(rgba[3] / 255.0f) + ')';
                } else {
                    strokeColorAsString = OutputUtils.convertRGBtoHex(strokeColor);
                }
            }

        }

        return htmlTextStyleStore.getStyleClass(fontSizeAsString, fontFamily, fillColor, fontWeight, fontStyle, strokeColorAsString, strokeWidthAsString, outputPageNumber);
    }


    @Override
    public synchronized void writeCustom(final int section, final Object str) {
        switch (section) {

            case 1:                    //this is the HTML head section
                topSection.append(str);
                topSection.append('\n');
                break;

            case 3:                    //form data in body
                form.append(str);
                break;

            case 9:
                if (!jsImagesAdded) {
                    writeCustom(1, str);
                    jsImagesAdded = true;
                }
                break;

            case 16:
                formJS.append(str);
                break;
            case 17:
                formJSOnLoad.append(str);
                break;
            case 21:
                calculationOrder.add(str.toString());
                break;

            default:
                super.writeCustom(section, str);
                break;
        }

    }

    /*
     * Stores the required CSS for the textBlockInfo and appends it to the main element.
     */
    private void writeTextBlockCss(final String divName, final TextBlock textBlock) {
        // Each block gets its own id rule in css, and the per-block state requiresTextGlobal and
        // currentMatrixKey is reset before being worked out again.
        css.append('#').append(divName).append('{');
        requiresTextGlobal = true;
        currentMatrixKey = -1;

        final float fontScaling = textBlock.getFontSize();

        float[][] Trm = textBlock.getTrm();
        Trm = getOutputTextTrm(Trm, false);

        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer (12.5
        // gives 13, 12.4 gives 12); negative values round toward zero instead (-0.7 gives 0).
        final int tx = (int) (Trm[2][0] + 0.5);
        final int ty = (int) (Trm[2][1] + 0.5);

        // With experimentalSelection the offsets are multiplied by 4 and the vertical offset is
        // relative to the previous block, for example ty 100 after lastTy 80 gives margin-top
        // 80px. Otherwise left and top, or bottom, are written in unscaled pixels.
        if (experimentalSelection) {
            css.append("margin-left:").append(tx * 4).append("px;");
            css.append("margin-top: ").append((ty - lastTy) * 4).append("px;");
            css.append("width: ").append((int) (textBlock.getWidth() * scaling * 4f)).append("px;");
            this.lastTy = ty;
        } else {
            css.append("left:").append(tx).append("px;");

            if (debugTextUseBottomLeftOrigin) {
                css.append("bottom:");
            } else {
                css.append("top:");
            }

            css.append(ty).append("px;");
        }

        // A matrix is needed unless both diagonal entries are positive and both off-diagonal
        // entries are zero, that is, a plain upright scale.
        requiresTransform = !(Trm[0][0] > 0.0f && Trm[1][1] > 0.0f && Trm[0][1] == 0 && Trm[1][0] == 0);

        // On a rotated page an upright scale still needs a matrix when the two diagonals, divided
        // by the font size, differ at 2 decimals. For example, size 10 with 10 and 9.96 gives 1.00
        // and 1.00, so no matrix is needed.
        if (!requiresTransform && pageRotation != 0) {
            requiresTransform = (int) ((Trm[0][0] / fontScaling) * 100 + 0.5f) / 100.0f != (int) ((Trm[1][1] / fontScaling) * 100 + 0.5f) / 100.0f;
        }

        // Entries are divided by the font size and rounded to 2 decimals, so blocks with the same
        // shape but different sizes share one matrix class.
        if (requiresTransform) {
            currentMatrixKey = htmlTextStyleStore.getFontMatrixKey(
                    OutputUtils.round2DP(Trm[0][0] / fontScaling),
                    OutputUtils.round2DP(Trm[0][1] / fontScaling),
                    OutputUtils.round2DP(Trm[1][0] / fontScaling),
                    OutputUtils.round2DP(Trm[1][1] / fontScaling));
        }

        //add letter spacing if not 0
        float charSpacing = textBlock.getSpacing() * scaling;
        // Scaled by 4 for the 0.25 div scale. Values within ±0.04 are skipped, and
        // single-character blocks always get "0", which is then left out; for example, spacing 0.5
        // at scaling 1 gives letter-spacing 2px.
        charSpacing *= 4;
        if (charSpacing < -0.04f || charSpacing > 0.04f) {

            String charSpacingAsString = "0";//use default of 0 if one character regardless of value, otherwise round to 1 d.p.
            if (textBlock.getOutputString(false).length() > 1) {
                charSpacingAsString = OutputUtils.round1DP(charSpacing);
            }

            if (!charSpacingAsString.equals("0")) {//don't output 0
                css.append("letter-spacing:").append(charSpacingAsString).append("px;");
            }
        }

        //add word spacing if not 0
        float wordSpacing = textBlock.getWordSpacing() * scaling;
        // Uses the same scale and threshold as letter spacing, but has no single-character
        // exception.
        wordSpacing *= 4;
        if (wordSpacing < -0.04f || wordSpacing > 0.04f) {

            final String wordSpacingAsString = OutputUtils.round1DP(wordSpacing);
            if (!wordSpacingAsString.equals("0")) {//don't output 0
                css.append("word-spacing:").append(wordSpacingAsString).append("px;");
            }
        }
        css.append("}\n");
    }

    /**
     * Writes a simpler span in yellow, placed in points from x and from the crop box height plus
     * y, with the Java font's size and family. The string is HTML-escaped, and null becomes the
     * text "null". Unlike writeOutTextBlock, no location or layer is recorded for the div.
     */
    @Override
    public void drawText(final float[][] Trm, final String currentString, final GraphicsState currentGraphicsState, final float x, final float y, final Font javaFont) {
        final String divName = getDivName();

        css.append('#').append(divName).append('{');
        css.append("color:yellow; ");
        css.append("position:absolute; ");
        css.append("left:").append(x).append("pt; ");
        css.append("font-size:").append(javaFont.getSize()).append("pt; ");
        css.append("font-family:").append(javaFont.getFamily()).append("; ");
        css.append("top:").append(cropBox.getHeight() + y).append("pt; ");
        css.append("}\n");

        textDivs.put(divName, "<span id=\"" + divName + "\">" + escapeHTML(String.valueOf(currentString)) + "</span>\n");

        writeCustom(6, divName);

        textID++;
    }

    /**
     * A div is hidden when any layer after its own, grown by 1 pixel on each side, fully contains
     * its bounds. For example, a layer [10,10,100,20] becomes (9,9,102,22), which contains a text
     * rectangle (10,12,50,10). With no area list every div is visible; null layers are skipped.
     */
    private boolean isDivVisible(final String divID) {
        if (imageAndShapeAreas != null) {
            final int textLayer = textDivLocationCount.get(divID);

            final Rectangle textArea = textDivLocation.get(divID);

            final int numLayers = imageAndShapeAreas.size();

            // Checks every layer after the text's own layer.
            for (int layer = textLayer + 1; layer < numLayers; layer++) {
                final int[] element = imageAndShapeAreas.elementAt(layer);
                if (element != null) {
                    //Add small buffer to layer bounding for partial covering text that should be hidden
                    final Rectangle current = new Rectangle(element[0] - 1, element[1] - 1, element[2] + 2, element[3] + 2);

                    if (current.contains(textArea)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Replaces the five characters that are special in HTML text and attributes, so "a<b" becomes
     * "a&lt;b". value must not be null.
     */
    private static String escapeHTML(final String value) {
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Escapes the characters that would end or break a JS string literal, with the backslash
     * handled per character so nothing is escaped twice; for example, it's becomes it\'s. The line
     * and paragraph separators are escaped because they end a string literal in older JavaScript
     * engines.
     */
    private static String escapeJSString(final String value) {
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * HTML comments are written only when comments are enabled, which is the default unless the
     * settings disable them.
     */
    private void writeCommentToFile(final String comment) {
        //Allow disabling of html comments through field in options
        if (enableComments) {
            writeCustom(0, comment);
        }
    }
}
