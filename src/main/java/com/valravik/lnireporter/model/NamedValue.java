package com.valravik.lnireporter.model;

/** A district entry: the same shape as a state entry. */
public class NamedValue extends LabelledValue {

    public NamedValue(String name, String value) {
        super(name, value);
    }
}
