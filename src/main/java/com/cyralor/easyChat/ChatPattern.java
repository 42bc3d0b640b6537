/*
 * Holds one configured chat pattern: a compiled regex, the type and value of its replacement,
 * whether a match cancels the chat message, and an optional response.
 */
package com.cyralor.easyChat;

import java.util.regex.Pattern;

public final class ChatPattern {
    private Pattern pattern;
    private String replacement_type;
    private String replacement_value;
    /**
     * Not set by the constructor, so getResponse returns null until setResponse is called.
     */
    private String response;
    private boolean cancels_chat_message;

    ChatPattern(Pattern pattern, String replacement_type, String replacement_value, boolean cancels_chat_message) {
        this.pattern = pattern;
        this.replacement_type = replacement_type;
        this.replacement_value = replacement_value;
        this.cancels_chat_message = cancels_chat_message;
    }


    public Pattern getPattern() {
        return this.pattern;
    }

    public String getReplacement_type() {
        return this.replacement_type;
    }

    public String getReplacement_value() {
        return this.replacement_value;
    }

    public boolean should_cancel_chat_message() {
        return this.cancels_chat_message;
    }

    public String getResponse() {
        return this.response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
