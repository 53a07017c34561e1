/*
 * Public class with no fields or methods, only the default constructor.
 */
package com.ixleza.licensing;

public class ThingTwo  {
}
