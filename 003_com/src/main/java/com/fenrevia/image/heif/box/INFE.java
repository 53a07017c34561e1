/*
 * Holds one item's ID, protection index, name, content strings, type and URI type.
 */
package com.fenrevia.image.heif.box;

class INFE {
    int item_ID;
    int item_protection_index;
    String item_name;
    String content_type;
    String content_encoding;
    int item_type;
    String item_uri_type;


}
