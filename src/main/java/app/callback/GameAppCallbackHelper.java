package app.callback;

/**
 * The callbacks of a native (C) game. Here the game is GameAct too, so they go the same way.
 */
public class GameAppCallbackHelper extends DefaultCallbackHelper {
}
