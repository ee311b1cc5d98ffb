/*
 * Makeup filter whose region texture comes from a resource, adding one input texture at
 * filterName/resourceName for each of maxFaces.
 */
package com.lemon.faceu.openglfilter.gpuimage.makeup;

public class ResourceMakeupFilter extends MakeupFilterBase {

    MakeupConfig.FileRegionConfig fileConfig;

    public ResourceMakeupFilter(String name, MakeupConfig config) {
        super(name, config);
        // regionConfig must be a FileRegionConfig, or this cast throws.
        fileConfig = (MakeupConfig.FileRegionConfig) config.regionConfig;

        for (int idx = 0; idx < this.config.maxFaces; ++idx) {
            addInputTexture(this.filterName + '/' + fileConfig.resourceName);
        }
    }

}
