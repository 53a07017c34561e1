/*
 * Fills the inherited kernel with nine equal weights of one ninth, which sum to one.
 */
package com.fenrevia.image.process;

class Blur extends Kernel {

  Blur() {
    kernel = new float[9];
    float ninth = 1.0f / 9.0f;
    for (int x = 0; x < 9; x++) {
      kernel[x] = ninth;
    }
  }

}
