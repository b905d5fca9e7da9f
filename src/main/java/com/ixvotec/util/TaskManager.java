package com.ixvotec.util;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Queues work for the engine's GL thread, where answers to the native game must be given.
 */
public class TaskManager {

    public static abstract class Task implements Runnable {
        public abstract void execute();

        @Override
        public final void run() {
            execute();
        }
    }

    public static void addTask(Task task) {
        Cocos2dxHelper.runOnGLThread(task);
    }
}
