package unnamed;

/**
 * Told by a Shading screen when it is shown, when fire is pressed on its messages (onHide) and of
 * each key pressed while its menu is open.
 */
public interface ScreenListener {

    void onShow(Shading screen);

    void onHide(Shading screen);

    void onMenuEvent(Shading screen, int keyCode, int submenu, int gameAction);
}
