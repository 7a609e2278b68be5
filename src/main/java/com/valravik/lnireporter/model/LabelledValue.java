package com.valravik.lnireporter.model;

/**
 * A spinner entry: name is the server's id, value the text shown (and sent, through toString).
 * Two entries with the same id and text are equal, whichever list they come from.
 */
public class LabelledValue {
    private String name;
    private String value;

    public LabelledValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LabelledValue)) {
            return false;
        }
        LabelledValue that = (LabelledValue) other;
        return String.valueOf(name).equals(String.valueOf(that.name))
                && String.valueOf(value).equals(String.valueOf(that.value));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode() * 31 + String.valueOf(value).hashCode();
    }
}
