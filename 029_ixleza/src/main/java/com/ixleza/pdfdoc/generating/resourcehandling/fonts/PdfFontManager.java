/*
 * Holds the font resources of a document. The constructor installs a default embedding policy
 * provider and registers the standard Type 1 fonts. Fonts can also be added from a file, a font
 * name or a stream, each turned into a PdfFontResource before being registered. Embedding
 * decisions go to a custom policy provider when one is set and to the default provider otherwise.
 * Two standard Type 1 resources count as the same when their names, metrics and per-code Unicode
 * mapping agree; all other pairs use the base class's matching.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.fonts.FontAggregator;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceClass;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.StandardFontNames;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class PdfFontManager extends PdfResourceManager<PdfFontResource> {
 private static final String resourceName;
 private PdfFontEmbeddingPolicyProvider embeddingPolicyProvider;
 private PdfFontEmbeddingPolicyProvider defaultEmbeddingPolicyProvider;
 private FontAggregator fontAggregator;

 // Decodes the resource name string.
 static {
  char[] chars = "".toCharArray();
  int length = chars.length;
  int position = 0;
  int remaining = length;
  char[] buffer = chars;
  int mode;
  if (length <= 1) {
   mode = 0;
  } else {
   mode = 1;
  }
  while (true) {
   if (mode == 0) {
    char[] work = buffer;
    int offset = position;
    while (true) {
     char ch = work[offset];
     int key;
     switch (position % 5) {
      case 0:
       key = 85;
       break;
      case 1:
       key = 36;
       break;
      case 2:
       key = 47;
       break;
      case 3:
       key = 31;
       break;
      default:
       key = 79;
       break;
     }
     work[offset] = (char) (ch ^ key);
     position++;
     if (remaining != 0) {
      break;
     }
     work = buffer;
     offset = remaining;
    }
    mode = 1;
    continue;
   }
   if (remaining <= position) {
    resourceName = new String(buffer).intern();
    break;
   }
   mode = 0;
  }
 }

 public PdfFontManager() {
  super(resourceName);
  // The default provider is set before the standard fonts are registered, so a policy is available
  // by the time resources are added.
  this.setDefaultEmbeddingPolicyProvider(new DefaultPdfFontEmbeddingPolicyProvider(this));
  this.registerStandardFonts();
 }

 public PdfFontEmbeddingPolicy getEmbeddingPolicy(PdfFontResource resource, PdfFontEmbeddingPermission permission) {
  // A provider set with setEmbeddingPolicyProvider takes precedence. Setting it to null falls back
  // to the default provider.
  PdfFontEmbeddingPolicyProvider provider = this.getEmbeddingPolicyProvider() != null?this.getEmbeddingPolicyProvider():this.getDefaultEmbeddingPolicyProvider();
  return provider.providePolicy(resource, permission);
 }

 public final PdfFontEmbeddingPolicyProvider getEmbeddingPolicyProvider() { return this.embeddingPolicyProvider; }

 public final void setEmbeddingPolicyProvider(PdfFontEmbeddingPolicyProvider value) { this.embeddingPolicyProvider = value; }

 public final PdfFontEmbeddingPolicyProvider getDefaultEmbeddingPolicyProvider() { return this.defaultEmbeddingPolicyProvider; }

 public final void setDefaultEmbeddingPolicyProvider(PdfFontEmbeddingPolicyProvider value) { this.defaultEmbeddingPolicyProvider = value; }

 public static String[] getStandardType1Fonts() { return StandardFontNames.standardNames; }

 private void registerStandardFonts() {
  for(String fontName : getStandardType1Fonts()) {
   PdfFontResource standardType1Font = StandardType1FontResource.fromStandardType1Name(fontName);
   // A name for which no standard resource can be built is skipped rather than registered.
   if(standardType1Font != null) { this.add(fontName, standardType1Font); }
  }

 }

 /**
  * Builds the resource first, then registers it, returning the key that add assigns.
  */
 public final String addFromFile(String path) throws IOException { return this.add(this.fromFile(path)); }

 public final String addFromFontName(String fontName) throws IOException { return this.add(this.fromFontName(fontName)); }

 public final String addStream(ImageInputStream fontStream, boolean subset) throws IOException { return this.add(this.fromStream(fontStream, subset)); }

 public final PdfFontResource fromFile(String path) throws IOException { return PdfFontResource.fromFile(this, path); }

 public PdfFontResource fromFontName(String fontName) throws IOException { return PdfFontResource.fromFontName(this, fontName); }

 public PdfFontResource fromStream(ImageInputStream fontStream, boolean subset) throws IOException { return PdfFontResource.a(this, fontStream, subset); }

 @AtalaInternal
 public PdfFontResource fromStream(PdfStream stream) { return PdfFontResource.a(this, stream); }

 @Override
 protected PdfResourceClass getResourceClass() { return PdfResourceClass.FONTS; }

 @Override
 protected boolean resourcesMatch(PdfFontResource resource1, PdfFontResource resource2) {
  Class type = ((Object) resource1).getClass();
  // The detailed comparison applies only when both resources are exactly
  // StandardType1FontResource. Subclasses and mixed pairs go to the base class's matching.
  if(type == ((Object) resource2).getClass() && type == StandardType1FontResource.class) { return standardFontsMatch((StandardType1FontResource) ReflectionUtil.as(resource1, StandardType1FontResource.class), (StandardType1FontResource) ReflectionUtil.as(resource2, StandardType1FontResource.class)); } else { return super.resourcesMatch(resource1, resource2); }
 }

 private static boolean standardFontsMatch(StandardType1FontResource resource1, StandardType1FontResource resource2) {
  // Checks family, then subfamily, then embedding name, and stops at the first difference; metrics
  // are compared only when all three are equal.
  return !resource1.getFontFamily().equals(resource2.getFontFamily())?false:(!resource1.getFontSubFamily().equals(resource2.getFontSubFamily())?false:(!resource1.getFontEmbeddingName().equals(resource2.getFontEmbeddingName())?false:metricsMatch((PdfStandardType1FontMetrics) ReflectionUtil.as(resource1.getMetrics(), PdfStandardType1FontMetrics.class), (PdfStandardType1FontMetrics) ReflectionUtil.as(resource2.getMetrics(), PdfStandardType1FontMetrics.class))));
 }

 private static boolean metricsMatch(PdfStandardType1FontMetrics left, PdfStandardType1FontMetrics right) {
  // Either metrics object being null makes the fonts differ. Otherwise ascent, descent and leading
  // must be equal before the encodings are compared.
  return left != null && right != null?(left.getAscent() != right.getAscent()?false:(left.getDescent() != right.getDescent()?false:(left.getLeading() != right.getLeading()?false:encodingMappersMatch(left.getEncodingMapper(), right.getEncodingMapper())))):false;
 }

 private static boolean encodingMappersMatch(GlyphNameMapper left, GlyphNameMapper right) {
  // The code ranges must match exactly. For example, 32..255 against 32..126 differ even if the
  // shared codes agree.
  if(left.getFirstChar() == right.getFirstChar() && left.getLastChar() == right.getLastChar()) {
   for(int code = left.getFirstChar(); code <= left.getLastChar(); ++code) {
    // Each code in the range is compared by its Unicode value only; glyph names are not compared.
    if(left.mapPdfCharToUnicode((char)code) != right.mapPdfCharToUnicode((char)code)) { return false; }
   }

   return true;
  } else { return false; }
 }

 public final FontAggregator getFontAggregator() { return this.fontAggregator; }

 public final void setFontAggregator(FontAggregator value) { this.fontAggregator = value; }
}
