package com.lemon.faceu.common.filter;

import com.lemon.faceu.common.effect.EffectInfo;

import java.util.List;

/**
 * A row of a foldable filter list: a group row and the children it unfolds to.
 */
public abstract class BaseFilterItem {

    public abstract int getItemCount();

    public abstract List<EffectInfo> getChildren();
}
