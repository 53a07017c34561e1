/*
 * Builds two-way maps between integer character codes and names from parallel arrays, so a code
 * gives one name and a name gives every code carrying it.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Internal use lookup between character codes and names.
 */
@AtalaInternal
public class FontNameIndex
{
    public static final String kNotDefined = "";

    HashMap<Integer, String> namesByCode;
    HashMap<String,ArrayList<Integer>> codesByName;

    public FontNameIndex(int[] codes, String[] names)
    {
        namesByCode = new HashMap<Integer, String>();
        codesByName = new HashMap<String, ArrayList<Integer>>();
        int notDefCount = 0;
        // The names array must be at least as long as codes; extra names are ignored.
        for(int idx = 0; idx < codes.length; idx++)
        {
            String name = names[idx];
            // names equal to this one get a running number appended
            if (names[idx] == numberedName)
            {
                // The first such name gets 0 appended, the second 1, and so on, in array order.
                name = name + notDefCount;
                notDefCount++;
            }
            // A repeated code overwrites its earlier name here but stays listed under that earlier
            // name in codesByName.
            namesByCode.put(codes[idx], name);
            if (!codesByName.containsKey(name))
                codesByName.put(name, new ArrayList<Integer>());
            codesByName.get(name).add(codes[idx]);
        }
    }

    /**
     * Returns the first code added for the name, in array order, or -1 when the name is unknown.
     */
    public int fromString(String name)
    {
        ArrayList<Integer> codes = codesByName.get(name);
        if (codes != null)
            return codes.get(0).intValue();
        else
            return -1;
    }

    /**
     * Returns null, not an empty list, for an unknown name; the list returned is the map's own.
     */
    public List<Integer> allFromString(String name)
    {
        return codesByName.get(name);
    }

    /**
     * Returns null for an unknown code.
     */
    public String fromInt(int code)
    {
        return namesByCode.get(code);
    }

    private static final String numberedName = "";
}
