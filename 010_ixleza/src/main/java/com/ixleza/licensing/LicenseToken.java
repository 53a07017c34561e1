/*
 * Abstract class with no members, so subclasses inherit nothing from it.
 */
package com.ixleza.licensing;

public abstract class LicenseToken
{
}
