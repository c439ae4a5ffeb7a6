/*
 * Describes one tapped view: its class name, one identifying property and the kind of that
 * property. Gson writes each under a snake_case key, and the constructor fixes the event type.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A tap on a view, tagged as TOUCH. The property is the view's id, content description, text or
 * hint, whichever propertyType names.
 */
public class TouchEvent extends ActivityHistoryEvent {

    public enum PropertyType {
        NONE,
        ID,
        CONTENT_DESCRIPTION,
        TEXT,
        HINT
    }

    /**
     * Starts empty, so an event with no class set formats without printing null.
     */
    @SerializedName("class_name")
    @Expose
    private String className = "";

    @SerializedName("property")
    @Expose
    private String property;

    @SerializedName("property_type")
    @Expose
    private PropertyType propertyType;

    public TouchEvent() {
        super.eventType = EventType.TOUCH;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setPropertyType(PropertyType propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public String format() {
        // A Button with property "Send" gives a line ending in "Button Send"; the property type is
        // left out of the line.
        return timestamp + ": " + className + " " + property;
    }
}
