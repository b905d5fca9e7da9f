package com.cmcm.utils;

import com.cmcm.orion.utils.TaskScheduler;

/** TaskScheduler under the older stack's name. */
public class e extends TaskScheduler {
}
