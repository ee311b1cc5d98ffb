package com.lemon.faceu.common.storage;

/**
 * Playback params of one effect, read from its params file by EffectParamsParser.
 */
public class EffectParams {

    /**
     * The effect these params belong to. It is the id in effect_params and in the effect records.
     */
    private long id;
    /**
     * Fields never set keep Java's defaults: 0 for the ints, null for panelTips.
     */
    private int cyclicCount;
    private int volumeControl;
    private int mix;
    private int touchable;
    private int voicemorph;
    private int filterable;
    private int camera;
    private int faceModeIcon;
    private int game;
    private String panelTips;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCyclicCount() {
        return cyclicCount;
    }

    public void setCyclicCount(int cyclicCount) {
        this.cyclicCount = cyclicCount;
    }

    public int getVolumeControl() {
        return volumeControl;
    }

    public void setVolumeControl(int volumeControl) {
        this.volumeControl = volumeControl;
    }

    public int getMix() {
        return mix;
    }

    public void setMix(int mix) {
        this.mix = mix;
    }

    public int getTouchable() {
        return touchable;
    }

    public void setTouchable(int touchable) {
        this.touchable = touchable;
    }

    public int getVoicemorph() {
        return voicemorph;
    }

    public void setVoicemorph(int voicemorph) {
        this.voicemorph = voicemorph;
    }

    public int getFilterable() {
        return filterable;
    }

    public void setFilterable(int filterable) {
        this.filterable = filterable;
    }

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public int getFaceModeIcon() {
        return faceModeIcon;
    }

    public void setFaceModeIcon(int faceModeIcon) {
        this.faceModeIcon = faceModeIcon;
    }

    public int getGame() {
        return game;
    }

    public void setGame(int game) {
        this.game = game;
    }

    public String getPanelTips() {
        return panelTips;
    }

    public void setPanelTips(String panelTips) {
        this.panelTips = panelTips;
    }

    /**
     * Lists every field, for logging.
     */
    @Override
    public String toString() {
        return "EffectParams{id=" + id
                + ", cyclicCount=" + cyclicCount
                + ", volumeControl=" + volumeControl
                + ", mix=" + mix
                + ", touchable=" + touchable
                + ", voicemorph=" + voicemorph
                + ", filterable=" + filterable
                + ", camera=" + camera
                + ", faceModeIcon=" + faceModeIcon
                + ", game=" + game
                + ", panelTips=" + panelTips
                + "}";
    }
}
