package app.login;

/**
 * What the personal center tells the menu that opened it: the user signed in or out, or left the
 * sign-in panel.
 */
public interface LoginListener {
    void onLoginSuccess();

    void onLogout();

    void onLoginCancel();
}
