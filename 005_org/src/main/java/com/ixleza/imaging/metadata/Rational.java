package com.ixleza.imaging.metadata;

/**
 * Class for rational numbers, that is integer numerators and denominators.
 */
public class Rational {
  private static final String[] messages = {
    decode(""), decode(""), decode("")
  };
  private int numerator;
  private int denominator;
  
  /**
   * Constructor which makes a numerator over denominator.
   * @param numerator Numerator.
   * @param denominator The denominator.
   */
  public Rational(int numerator, int denominator) {
    this.numerator = numerator;
    this.denominator = denominator;
    if (this.denominator < 0) {
      this.denominator *= -1;
      this.numerator *= -1;
    }
  }
  
  // Restores a stored message by XOR-ing each character with a rotating mask.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 40;
          break;
        case 1:
          mask = 9;
          break;
        case 2:
          mask = 68;
          break;
        case 3:
          mask = 96;
          break;
        default:
          mask = 46;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
  
  /**
   * Property Numerator, the numerator.
   * @return Property Numerator.
   */
  public int getNumerator() {
    return this.numerator;
  }
  
  /**
   * Property Numerator. The numerator.
   * @param value Property Numerator.
   */
  public void setNumerator(int value)  {
    this.numerator = value;    
  }
  
  /**
   * Property Denominator.  The denominator.  Cannot be 0.
   * @return Property Denominator.
   */
  public int getDenominator() {
    return this.denominator;
  }
  
  /**
   * Property Denominator.  The denominator.  Cannot be 0.
   * @param value Property Denominator.
   */
  public void setDenominator(int value) {
    if (value == 0) {
      throw new IllegalArgumentException(messages[0]);
    }
    this.denominator = value;
    if (this.denominator < 0) {
      this.denominator *= -1;
      this.numerator *= -1;
    }
  }
  
  /**
   * Returns whether the numerator is negative.
   * @return True if the Ratio is negative, otherwise false.
   */
  public boolean isNegative() {
    return this.numerator < 0;
  }
  
  /**
   * Returns the Ratio values as a string of numerator and denominator.
   * @return String representation of the ratio.
   */
  @Override
  public String toString() {
    return this.numerator + "" + this.denominator;
  }
  
  /**
   * Static method to create a Ratio from a string.
   * @param value String holding the numerator and the denominator.
   * @return Ratio represented by value string.
   */
  public static Rational parse(String value) {
    if (value == null) {
      throw new IllegalArgumentException(messages[1]);
    }
    String[] parts = value.split("");
    if (parts.length != 2) {
      throw new IllegalArgumentException(messages[2]);
    }
    int n = Integer.parseInt(parts[0]);
    int d = Integer.parseInt(parts[1]);
    return new Rational(n, d);
  }
  
  /**
   * Creates an empty ratio with numerator 0 and denominator 1.
   * @return An empty ratio.
   */
  public static Rational empty() {
    return new Rational(0, 1);
  }  
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !o.getClass().equals(this.getClass())) {
      return false;
    }
    Rational other = (Rational)o;
    if ((other.getNumerator() == this.numerator) 
          && (other.getDenominator() == this.denominator)) {
      return true;
    } else {
      return (((long)other.getNumerator() * (long)this.denominator)
                == ((long)other.getDenominator() * (long)this.numerator));
    }        
  }
  
  /**
   * Creates a new Ratio from a double.  
   * @param d The double value.
   * @return A new Ratio approximating the double value.
   */
  public static Rational fromDouble(double d) {
    //This uses continued fractions.
    int p = 1;
    int q = 0;
    int pp = 0;
    int qq = 1;
    int a;
    while (true){
      a = (int)d;
      d = d - a;
      if ((double)a * p + pp > 2147483648.0 
          || (double)a * q + qq > 2147483648.0) {
        break;
      }
      int ppp = p;
      p = pp + a * p;
      pp = ppp;
      int qqq = q;
      q = qq + a * q;
      qq = qqq;
      if (Math.abs(d * 2147483648.0) < 1) {
        break;
      }
      d = 1 / d;
    }
    if (q < 0) {
      p = -p;
      q = -q;
    }
    return new Rational(p, q);
  }
  
  /**
   * Returns this ratio as double.
   * @return Double of the ratio.
   */
  public double toDouble() {
    return (double)this.numerator / (double)this.denominator;
  }
  
  @Override
  public int hashCode() {
    // equal ratios (such as 1/2 and 2/4) have the same value, so they hash alike
    return Double.valueOf(this.toDouble()).hashCode();
  }
}
