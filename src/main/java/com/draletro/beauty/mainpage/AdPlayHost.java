/*
 * Lets a host hand out an ad launch record and consume it.
 */
package com.draletro.beauty.mainpage;

import com.lemon.faceu.common.storage.ad.model.AdPlayInfo;

public interface AdPlayHost {
    AdPlayInfo getAdPlayInfo();

    /**
     * 处理广告启动，消耗掉
     */
    void clearAdPlayInfo();
}
