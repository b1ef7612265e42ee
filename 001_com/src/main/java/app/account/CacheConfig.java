/*
 * Tracks whether the user is signed in and a member, as the server last reported, and runs the QR
 * sign-in. Every network call goes through apply on one background thread, so calls run one after
 * another, and each result is handed back on the main thread. showLogin starts a sign-in under a
 * fresh ticket, and pollLogin then asks for that ticket's status every three seconds until
 * loggedIn turns true. A main-thread check against the current ticket and callback drops the
 * results of a sign-in that a later showLogin replaced or dismissLogin ended.
 */
package app.account;

import android.os.Handler;
import android.os.Looper;

import api.ApiManager;

import app.config.login.LoginCallback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norrovex.base.user.entity.QrCodeDataEntity;

import app.http.client.core.HttpManager;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The user's account state as the server reports it: signed out and not a member until the
 * user-info or login-status answer says otherwise. enabled is set once the server has answered.
 */
public class CacheConfig {
    private static final CacheConfig instance = new CacheConfig();
    private static final long POLL_MS = 3000;
    /**
     * One worker thread, so a status poll never overlaps a user-info or QR request and every apply
     * call runs on this same thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * False until apply has parsed one answer; a request that throws leaves it as it was.
     */
    private volatile boolean enabled;
    private volatile boolean loggedIn;
    private volatile boolean vip;
    private LoginCallback loginCallback;
    /**
     * Ticket of the sign-in in progress, null when none; answers carrying another ticket are
     * ignored.
     */
    private String ticket;

    public interface LoadListener {
        void onLoaded();
    }

    public static CacheConfig getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isVip() {
        return vip;
    }

    /**
     * Reads {"code":0,"data":{"login":..,"vip":..}}; any other answer leaves the user signed out.
     * Returns the answer's code, -1 when there is none.
     */
    private int apply(Request request) {
        // An exception from the request, the body or a field returns -1 without setting enabled.
        // For example {"code":0,"data":{"login":true,"vip":false}} sets loggedIn, clears vip and
        // returns 0, while {"code":7} signs out and returns 7.
        try (Response response = HttpManager.getInstance().execute(request)) {
            JsonObject json = new Gson().fromJson(response.body().string(), JsonObject.class);
            int code = json.has("code") ? json.get("code").getAsInt() : -1;
            JsonObject data = json.has("data") && json.get("data").isJsonObject() ? json.getAsJsonObject("data") : new JsonObject();
            loggedIn = code == 0 && data.has("login") && data.get("login").getAsBoolean();
            // vip can only be true for a signed-in user.
            vip = loggedIn && data.has("vip") && data.get("vip").getAsBoolean();
            enabled = true;
            return code;
        } catch (Exception e) {
            return -1;
        }
    }

    public void loadConfig(final LoadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is called on the main thread whether or not the request worked, so
                // callers read the flags rather than assume success.
                apply(ApiManager.getInstance().userInfoRequest());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded();
                    }
                });
            }
        });
    }

    /**
     * Fetches a login QR code for a new ticket, then asks for the ticket's login status every
     * few seconds until the user has signed in or dismissLogin is called.
     */
    public void showLogin(LoginCallback callback, final String pCode, final String source, final String pos) {
        loginCallback = callback;
        // A new random ticket per call turns the answers of any earlier sign-in stale.
        final String current = UUID.randomUUID().toString();
        ticket = current;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                QrCodeDataEntity entity = null;
                try (Response response = HttpManager.getInstance().execute(ApiManager.getInstance().wxQrCodeRequest(current, pCode, source, pos))) {
                    entity = new Gson().fromJson(response.body().string(), QrCodeDataEntity.class);
                } catch (Exception ignored) {
                }
                final QrCodeDataEntity result = entity;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the answer when dismissLogin ran or a newer showLogin replaced
                        // this ticket.
                        if (loginCallback == null || !current.equals(ticket)) {
                            return;
                        }
                        if (result == null || result.getData() == null) {
                            loginCallback.onQrCodeFailed();
                        } else {
                            loginCallback.onQrCodeLoaded(result);
                            // Polling starts only once a QR code is shown.
                            pollLogin(current);
                        }
                    }
                });
            }
        });
    }

    private void pollLogin(final String current) {
        // The wait runs on the main thread and the request on the worker, and the next round is
        // scheduled only after this answer is handled, so one ticket never has two polls in
        // flight.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The answer's code reaches the callback every round, even while the user
                        // has not signed in yet.
                        final int code = apply(ApiManager.getInstance().loginStatusRequest("?ticket=" + current));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loginCallback == null || !current.equals(ticket)) {
                                    return;
                                }
                                loginCallback.onStatusCode(code);
                                if (loggedIn) {
                                    loginCallback.onLoginSuccess(true);
                                } else {
                                    pollLogin(current);
                                }
                            }
                        });
                    }
                });
            }
        }, POLL_MS);
    }

    public void dismissLogin() {
        LoginCallback callback = loginCallback;
        // Clearing the callback and ticket before onDismiss makes any pending QR or poll answer
        // stop at its ticket check.
        loginCallback = null;
        ticket = null;
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
