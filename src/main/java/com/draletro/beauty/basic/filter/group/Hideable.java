/*
 * Single-method contract for components that can be hidden on request.
 */
package com.draletro.beauty.basic.filter.group;

public interface Hideable {
    void hide();
}
