package com.ixvotec.game;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏场景切换，记录当前所处于界面，并通知监听者
 */
public class GameSceneHolder {

    private static GameSceneHolder instance = null;

    private GameScene currentScene = null;
    private List<GameSceneListener> listeners = new ArrayList<>();

    private GameSceneHolder() {
    }

    /**
     * 获取当前对象
     *
     * @return Instance
     */
    public synchronized static GameSceneHolder getInstance() {
        if (instance == null) {
            instance = new GameSceneHolder();
        }

        return instance;
    }

    /**
     * 当前场景
     *
     * @param scene 新的场景
     */
    public void onUiChanged(GameScene scene) {
        // Listeners fire only on a real change, so repeating the current scene is a no-op. Passing
        // null while currentScene is still null notifies no one.
        if (currentScene != scene) {
            currentScene = scene;
            notifyListeners(scene);
        }
    }

    /**
     * 当前场景
     *
     * @return GameScene
     */
    public GameScene getCurrentScene() {
        return currentScene;
    }

    /**
     * 当前是否处于四个主页场景之一
     *
     * @return bool
     */
    public boolean isMainPageShow() {
        // A null currentScene, before any onUiChanged call, counts as no main page.
        return  GameScene.UI_HOME == currentScene
                || GameScene.UI_MUSIC == currentScene
                || GameScene.UI_HALL == currentScene
                || GameScene.UI_SETTING == currentScene;
    }

    /**
     * 当前是否处于结束游戏结果界面
     *
     * @return bool
     */
    public boolean isResultScene() {
        return GameScene.UI_RESULT == currentScene;
    }

    /**
     * 当前是否处于游戏进行界面
     *
     * @return bool
     */
    public boolean isGaming() {
        return GameScene.UI_GAMEING == currentScene;
    }

    /**
     * Adds the game scene listener to the list.
     *
     * @param listener listeners to be notified when changed
     */
    public void addGameSceneListener(GameSceneListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    /**
     * Removes the game scene listener from the list.
     *
     * @param listener listener to be removed.
     */
    public void removeGameSceneListener(GameSceneListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(GameScene scene) {
        if (listeners != null) {
            // Listeners must not add or remove listeners inside onGameSceneChanged, because the
            // ArrayList iterator would throw ConcurrentModificationException.
            for (GameSceneListener listener : listeners) {
                listener.onGameSceneChanged(scene);
            }
        }
    }

    /**
     * 监听器
     */
    public interface GameSceneListener {
        void onGameSceneChanged(GameScene scene);
    }

    /**
     * 游戏场景
     * 不要修改顺序
     */

    public enum GameScene {
        UI_HOME,
        UI_MUSIC,
        UI_HALL,
        UI_SETTING,
        UI_GAMEING,
        UI_RESULT;

        /**
         * Gets the object by value.
         *
         * @param value value
         * @return object
         */
        public static GameScene valueOf(int value) {
            // Codes 0 to 5 follow the declaration order above. Any other value, including
            // negatives, returns null rather than throwing, so callers must check for null.
            switch (value) {
                case 0:
                    return UI_HOME;
                case 1:
                    return UI_MUSIC;
                case 2:
                    return UI_HALL;
                case 3:
                    return UI_SETTING;
                case 4:
                    return UI_GAMEING;
                case 5:
                    return UI_RESULT;
                default:
                    return null;
            }
        }
    }
}
