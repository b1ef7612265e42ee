package app.live.olympic.ui;

/**
 * Holds the listener through which the Olympic and UEFA rows hand their clicks and key moves
 * to the page's host.
 */
public class ScheduleHolder {

    public interface ScheduleListener {
        /**
         * A row click: type is "type_click_schedule" (pid and time in seconds given),
         * "type_click_product", "type_click_scheduleall" or another button's type.
         */
        void onTypeClicked(String type, String pid, long time);

        /**
         * A key move that leaves a row; keyCode is the pressed direction key.
         */
        default void onKeyMove(int keyCode, int position) {
        }
    }
}
