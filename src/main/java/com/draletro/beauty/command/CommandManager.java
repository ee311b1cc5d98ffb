package com.draletro.beauty.command;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Developer commands, entered on the command page (action com.draletro.beauty.activity.command).
 * That page is not part of this build, so no command is registered and init has nothing to set
 * up.
 */
public class CommandManager {

    /**
     * Only logs, so calling it more than once does nothing more.
     */
    public static void init() {
        Logger.i("CommandManager", "init, no developer command in this build");
    }
}
