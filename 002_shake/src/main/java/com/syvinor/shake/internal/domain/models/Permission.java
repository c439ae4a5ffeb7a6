/*
 * Represents one named permission and whether it is granted, keeping the state as the string "on"
 * or "off" so it serializes in that form under "state".
 */
package com.syvinor.shake.internal.domain.models;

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

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("state")
    @Expose
    private String state;

    /**
     * This constructor leaves state null, so getState returns null and isGranted returns false
     * until a setter runs.
     */
    public Permission(String name) {
        this.name = name;
    }

    /**
     * A null state here, or in setState, throws NullPointerException from state.getValue().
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

    public boolean isGranted() {
        // Calling equals on the constant keeps this null-safe: with state null or "off", the
        // result is false.
        return Permission.State.GRANTED.getValue().equals(this.getState());
    }
}
