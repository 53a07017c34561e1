/*
 * Builds a read-only summary of an ICC colour profile from its raw bytes. fromBytes is the only
 * way to get an instance. It wraps the bytes in a ByteArrayImageInputStream and lets
 * ICCProfileParser parse the header. It then maps the header fields through the private setters,
 * turning two flag bits into an EnumSet and packing the version into a string. Last, it looks up a
 * description tag in the parser's tag table, which reads from the same stream, so that lookup must
 * come before the stream is closed in the finally block.
 */
package com.ixleza.imaging.colormanagement.support;

import com.ixleza.io.ByteArrayImageInputStream;

import java.io.IOException;
import java.util.EnumSet;

public class ICCProfileInfo
{
   private ProfileClass profileClass;
   private ColorSpace colorSpace;
   private Platform platform;
   private RenderingIntent renderingIntent;
   private String version;
   private ColorSpace connectionColorSpace;
   private String manufacturer;
   private int model;
   private String creator;
   private EnumSet<ProfileFlags> flags;
   private String cmmType;
   private String description;

   // Obfuscated literals, decoded once when the class is loaded
   private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode("")
   };

   /**
    * Uses the same position-mod-5 XOR scheme as the other classes, with keys 122, 102, 110, 35 and
    * 96.
    */
   private static String decode(String encoded)
   {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 122;
               break;
            case 1:
               key = 102;
               break;
            case 2:
               key = 110;
               break;
            case 3:
               key = 35;
               break;
            default:
               key = 96;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   /**
    * Private, so every instance is created and filled inside fromBytes.
    */
   private ICCProfileInfo()
   {

   }

   public final ProfileClass getProfileClass()
   {
      return this.profileClass;
   }

   private final void setProfileClass(ProfileClass profileClass)
   {
      this.profileClass = profileClass;
   }

   public final ColorSpace getColorSpace()
   {
      return this.colorSpace;
   }

   private final void setColorSpace(ColorSpace colorSpace)
   {
      this.colorSpace = colorSpace;
   }

   public final Platform getPlatform()
   {
      return this.platform;
   }

   private final void setPlatform(Platform platform)
   {
      this.platform = platform;
   }

   public final RenderingIntent getRenderingIntent()
   {
      return this.renderingIntent;
   }

   private final void setRenderingIntent(RenderingIntent renderingIntent)
   {
      this.renderingIntent = renderingIntent;
   }

   public final String getVersion()
   {
      return this.version;
   }

   private final void setVersion(String version)
   {
      this.version = version;
   }

   public final ColorSpace getConnectionColorSpace()
   {
      return this.connectionColorSpace;
   }

   private final void setConnectionColorSpace(ColorSpace connectionColorSpace)
   {
      this.connectionColorSpace = connectionColorSpace;
   }

   public final String getManufacturer()
   {
      return this.manufacturer;
   }

   private final void setManufacturer(String manufacturer)
   {
      this.manufacturer = manufacturer;
   }

   public final int getModel()
   {
      return this.model;
   }

   private final void setModel(int model)
   {
      this.model = model;
   }

   public final String getCreator()
   {
      return this.creator;
   }

   private final void setCreator(String creator)
   {
      this.creator = creator;
   }

   /**
    * Returns the stored set itself, not a copy, so changing the returned set changes this object.
    */
   public final EnumSet<ProfileFlags> getFlags()
   {
      return this.flags;
   }

   private final void setFlags(EnumSet<ProfileFlags> flags)
   {
      this.flags = flags;
   }

   public final String getCmmType()
   {
      return this.cmmType;
   }

   private final void setCmmType(String cmmType)
   {
      this.cmmType = cmmType;
   }
   
   public final String getDescription()
   {
      return this.description;
   }

   private final void setDescription(String desc)
   {
      this.description = desc;
   }

   /**
    * A null array throws IllegalArgumentException. A failed parse or a missing header returns null
    * instead of throwing. An IOException from reading propagates after the finally block has
    * closed the stream.
    */
   public static ICCProfileInfo fromBytes(byte[] icc) throws IOException
   {
      if (icc == null)
         throw new IllegalArgumentException(STRINGS[1]);

      ByteArrayImageInputStream stream = new ByteArrayImageInputStream(icc);
      try
      {
         ICCProfileParser parser = new ICCProfileParser();
         if (!parser.parse(stream))
            return null;

         ICCHeader header = parser.getHeader();
         if (header == null)
            return null;

         ICCProfileInfo profileInfo = new ICCProfileInfo();

         profileInfo.setProfileClass(ProfileClass.fromString(header.deviceClass));
         profileInfo.setColorSpace(ColorSpace.fromString(header.colorSpace));
         profileInfo.setPlatform(Platform.fromString(header.platform));
         profileInfo.setRenderingIntent(RenderingIntent.fromInt(header.renderingIntent));
         profileInfo.setVersion(formatVersion(header.version));
         profileInfo.setConnectionColorSpace(ColorSpace.fromString(header.pcs));
         profileInfo.setManufacturer(header.manufacturer);
         profileInfo.setModel(header.model);
         profileInfo.setCreator(header.creator);

         // Starts from an empty set, so the flags are never null even when no bit is set. For
         // example, header.flags = 3 sets bits 1 and 2, which adds both EMBEDDED_PROFILE and
         // DEPENDENT_ON_DATA; any higher bits are ignored.
         EnumSet<ProfileFlags> flags = EnumSet.noneOf(ProfileFlags.class);
         if ((header.flags & 1) != 0)
            flags.add(ProfileFlags.EMBEDDED_PROFILE);
         if ((header.flags & 2) != 0)
            flags.add(ProfileFlags.DEPENDENT_ON_DATA);
         profileInfo.setFlags(flags);

         profileInfo.setCmmType(header.CmmId);

         // Get description from ICC tags table; the stream must still be open here
         ICCTag descTag = parser.getTagTable().get(STRINGS[0], stream, ICCTag.class);
         // The primary description wins. The secondary is used only when the primary is null. If
         // the tag is absent, or both descriptions are null, the description stays null.
         if (descTag!=null && descTag.primaryDescription!=null)
            profileInfo.setDescription(descTag.primaryDescription);
         else if (descTag!=null && descTag.secondaryDescription!=null)
            profileInfo.setDescription(descTag.secondaryDescription);

         return profileInfo;
      }
      finally
      {
         // Runs on every exit, including the early null returns and thrown exceptions.
         stream.close();
      }
   }

   /** Formats the major, minor and bug-fix parts of an ICC profile version. */
   private static String formatVersion(int version)
   {
      // Bits 31 to 24 give major, bits 23 to 20 give minor and bits 19 to 16 give revision, while
      // the low 16 bits are ignored. For example, 0x04200000 gives major 4, minor 2 and revision
      // 0, which are passed to the STRINGS[2] format.
      int major = (version & 0xFF000000) >> 24;
      int minor = (version & 0x00F00000) >> 20;
      int revision = (version & 0x000F0000) >> 16;
      return String.format(STRINGS[2], major, minor, revision);
   }
}
