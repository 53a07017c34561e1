/*
 * Rewrites JavaScript source so every string literal uses single quotes, as a three-state scanner
 * (outside a string, in a '...' string, in a "..." string) that also tracks a pending backslash
 * escape. Each character goes through handleChar to the handler for the current state, which may
 * switch state and returns the replacement text. For example, "it's" becomes 'it\'s'. Input that
 * ends inside a string or after a dangling escape makes process throw.
 */
package org.jpedal.examples.html;

class JavaScriptQuoteAdjuster {
    private enum State {
        Waiting, SingleQuote, DoubleQuote
    }
    private State currentState = State.Waiting;
    /**
     * True right after a backslash inside a string. The next character is then copied unchanged,
     * so an escaped quote does not end the string.
     */
    private boolean isQuoted;

    String process(String javaScriptAsString) throws Exception {
        //Something javascript'y like "\'abcdef\'"'
        final char[] javaScript = javaScriptAsString.toCharArray();

        final StringBuilder result = new StringBuilder();
        for (char c : javaScript) {
            result.append(handleChar(c));
        }
        // On success the state is back at Waiting, so the same instance can process the next
        // input.
        if (currentState == State.Waiting && !isQuoted) {
            //If we end in anything but waiting/0 then
            //this isn't quite as valid as JavaScript as we thought
            currentState = State.Waiting;
            isQuoted = false;
            return result.toString();
        } else {
            throw new Exception("Invalid JavaScript");
        }
    }

    private String handleChar(char c) {
        switch (currentState) {
            case Waiting:
                return handleWaitingState(c);
            case SingleQuote:
                return handleSingleQuoteState(c);
            case DoubleQuote:
                return handleDoubleQuoteState(c);
            default:
                throw new RuntimeException("Unexpected state");
        }
    }

    /**
     * Backslashes outside strings are copied without setting isQuoted, since escapes only matter
     * inside literals.
     */
    private String handleWaitingState(char c) {
        switch (c) {
            case '"':
                //Switch double quotes to single quotes
                currentState = State.DoubleQuote;
                return "'";
            case '\'':
                currentState = State.SingleQuote;
                return String.valueOf(c);
        }
        return String.valueOf(c);
    }

    private String handleSingleQuoteState(char c) {
        if (isQuoted) {
            isQuoted = false;
            return String.valueOf(c);
        }
        switch (c) {
            case '\'':
                currentState = State.Waiting;
                return String.valueOf(c);
            case '\\':
                isQuoted = true;
                return String.valueOf(c);
            case '"':
                // A bare double quote inside a single-quoted string is escaped to \" so the output
                // keeps a matching escaped form.
                return "\\\"";
        }
        return String.valueOf(c);
    }

    private String handleDoubleQuoteState(char c) {
        if (isQuoted) {
            isQuoted = false;
            return String.valueOf(c);
        }
        switch (c) {
            // The closing double quote becomes ' to match the ' written for the opening one in
            // handleWaitingState.
            case '"':
                currentState = State.Waiting;
                return "'";
            case '\\':
                isQuoted = true;
                return String.valueOf(c);
            case '\'':
                // Inside a literal that is now single-quoted, a raw ' would end it early, so it is
                // escaped as \'.
                return "\\'";
        }
        return String.valueOf(c);
    }
}
