package com.weltaria.pay;

/**
 * One result handed back to the game.
 */
public interface Rh<T> {
    void result(T t);
}
