/*
 * Pairs a permission name with a granted state kept as the string "on" or "off", which Gson writes
 * under name and state. The State enum, the boolean constructor and setGranted all map to those
 * two strings. isGranted maps back by comparing with "on".
 */
package com.syvinor.shake.internal.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Permission implements Serializable {

    public enum State {

        GRANTED("on"),
        NOT_GRANTED("off");

        private final String value;

        State(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("state")
    private String state;

    /**
     * Leaves state null, so getState returns null and isGranted returns false.
     */
    public Permission(String name) {
        this.name = name;
    }

    /**
     * A null state throws NullPointerException from getValue.
     */
    public Permission(String name, State state) {
        this.name = name;
        this.state = state.getValue();
    }

    public Permission(String name, boolean granted) {
        this.name = name;
        setGranted(granted);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state.getValue();
    }

    public void setGranted(boolean granted) {
        if (granted) {
            this.state = State.GRANTED.getValue();
        } else {
            this.state = State.NOT_GRANTED.getValue();
        }
    }

    /**
     * Comparing from the constant side makes a null state give false instead of throwing.
     */
    public boolean isGranted() {
        return State.GRANTED.getValue().equals(getState());
    }
}
