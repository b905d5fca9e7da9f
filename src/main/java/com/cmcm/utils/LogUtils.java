package com.cmcm.utils;

import com.cmcm.orion.utils.Logger;

/** The older player's name for the SDK's log (Logger's log and debug). */
public class LogUtils extends Logger {
}
