package com.xj.gamesir.sdk;

/**
 * Receives everything the controller layer reports: buttons, sticks, combos, link states, touch
 * points and mouse input.
 */
public interface IGameSirEventListener {

    void onGamesirButtonEvent(ButtonEvent buttonEvent);

    void onGamesirAxisEvent(AxisEvent axisEvent);

    void onGamesirCompositeButtonEvent(CompositeButtonEvent compositeButtonEvent);

    void onGamesirStateEvent(StateEvent stateEvent);

    void onGamesirTouch(int x, int y);

    void onGamesirMouseEvent(MouseEvent mouseEvent);
}
