/*
 * Stand-in for the ULC toolkit's Button widget (see ULCProxy).
 */
package com.ulcjava.base.application;

public class ULCButton extends ULCAbstractButton {
}
