/*
 * Serializable wrapper for one string value, exposing only a getter.
 */
package com.zallemex.story.common.model;

import java.io.Serializable;

public class StringHolder implements Serializable {

    private String value;

    public String getValue(){
        return value;
    }
}
