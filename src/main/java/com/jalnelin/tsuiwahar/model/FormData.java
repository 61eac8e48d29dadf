package com.jalnelin.tsuiwahar.model;

/**
 * One field of a request body: plain text, or a file to upload.
 */
public class FormData {

    public enum FormDataType { TEXT, FILE }

    public String name;
    public String value;
    public FormDataType type;

    public FormData(String name, String value) {
        this.name = name;
        this.value = value;
        this.type = FormDataType.TEXT;
    }
}
