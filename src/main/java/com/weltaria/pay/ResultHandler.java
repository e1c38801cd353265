package com.weltaria.pay;

/**
 * One result handed back to the game.
 */
public interface ResultHandler<T> {
    void result(T t);
}
