/*
 * Builds a favorite key as the pid, a colon, then the channel name.
 */
package app.util;

import api.live.Channel;

public class PinDaoKeys {
    public static String toKey(Channel.PinDao pinDao){
        return pinDao.getPid() + ":" + pinDao.getPName();
    }
}
