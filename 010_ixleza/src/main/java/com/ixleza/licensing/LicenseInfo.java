package com.ixleza.licensing;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * The Class LicenseInfo.
 */
@AtalaInternal
class LicenseInfo
{

    /** The Assembly. */
    public ArrayList<String> Assembly;

    /** The Version. */
    public String Version;
  
    /** The Serial number. */
    public String SerialNumber;

    /** The Name. */
    public String Name;
  
    /** The Expiration. */
    public Date Expiration;
  
    /** The Web deploy url. */
    public String WebDeployUrl;
  
    /** The Flags. */
    public String Flags;

    /** The Machine ID. */
    public String MachineID;

    /** The Server CPUs. */
    public int ServerCPUs;

    /** The Server IP. */
    public String ServerIP;

    /** The Tied assembly. */
    public String TiedAssembly;

    /** The Signature. */
    public String Signature;
  
    /** The Machine name. */
    public String MachineName;

    /** The User name. */
    public String UserName;

    /** The Flag. */
    public Hashtable<String, String> Flag;

    /** The Feature. */
    public Hashtable<String, String> Feature;

    /** The Public Key. */
    public String PublicKey;

    /**
     * Instantiates a new license info.
     */
    public LicenseInfo()
    {
        Assembly = new ArrayList<String>();
        Flag = new Hashtable<String, String>();
        Feature = new Hashtable<String, String>();
    }

    /**
     * Sets the expiration date.
     *
     * @param value the new expiration date
     */
    public void setExpirationDate(String value)
    {
        if (value == null || value.equals("")) {
            Expiration = null;
        } else {
            String temp = value.substring(0, 4); 
            int year = Integer.parseInt(temp);
            temp = value.substring(5, 7); 
            int month = Integer.parseInt(temp);
            temp = value.substring(8, 10); 
            int day = Integer.parseInt(temp);
            Expiration = new GregorianCalendar(year, month - 1, day).getTime();
        }
    }

}
