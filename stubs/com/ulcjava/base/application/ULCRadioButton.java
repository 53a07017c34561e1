/*
 * Stand-in for the ULC toolkit's RadioButton widget (see ULCProxy).
 */
package com.ulcjava.base.application;

public class ULCRadioButton extends ULCAbstractButton {
}
