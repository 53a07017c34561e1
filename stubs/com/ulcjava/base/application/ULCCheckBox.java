/*
 * Stand-in for the ULC toolkit's CheckBox widget (see ULCProxy).
 */
package com.ulcjava.base.application;

public class ULCCheckBox extends ULCAbstractButton {
}
