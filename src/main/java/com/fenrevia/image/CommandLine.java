package com.fenrevia.image;

import java.io.File;

/**
 * Command line start of the library: converts an image file to the format its output name ends
 * with, e.g. {@code CommandLine in.sgi out.png}.
 */
public final class CommandLine {

    private CommandLine() {
    }

    public static void main(final String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("Usage: CommandLine <input image> <output image>");
            return;
        }
        // The output format comes from the text after the last dot in the output name.
        JDeli.convert(new File(args[0]), new File(args[1]));
    }
}
