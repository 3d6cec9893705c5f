package com.lorriria.share;

/**
 * What another app shared to this one: the MIME type and the text, or the address of the file.
 */
public class ShareBean {
    private final String type;
    private final String content;

    public ShareBean(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
