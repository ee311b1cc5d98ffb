/*
 * Event carrying a button id and click type from its constructor; the parameter named id shadows
 * the inherited field, which is why the assignment uses this.id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class EffectOrFilterBtnClickEvent extends BaseEvent {

    public int btnId = 0;
    public int clickType = 0;

    public EffectOrFilterBtnClickEvent(int id, int type) {
        btnId = id;
        clickType = type;
        this.id = "EffectOrFilterBtnClickEvent";
    }
}
