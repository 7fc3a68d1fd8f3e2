/*
 * Holds one mail message with its id, reward array, title, content, sender and timestamp, and
 * keeps a formatted display string in step with the time. The constructor routes its time through
 * setTime, so timeText is set as soon as the object exists.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Basic mail entry that carries an id, reward list, payload and timestamps.
 */
public final class MailRecord {

    public final int id;
    public int[] rewards;
    public String title;
    public String content;
    public String sender;
    private String timeText;
    private long time;

    public MailRecord(int id, int[] rewards, long time, String title, String content, String sender) {
        this.id = id;
        this.rewards = rewards;
        this.title = title;
        this.content = content;
        this.sender = sender;
        setTime(time);
    }

    public final void setTime(long time) {
        this.time = time;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        // Formats the time as month/day hour:minute in the default time zone. Calendar.MONTH
        // counts from 0, hence the +1, and only the hour and minute are zero-padded, so 5 March at
        // 9:07 gives "3/5 09:07".
        timeText = (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE) + " " +
                (calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") +
                calendar.get(Calendar.HOUR_OF_DAY) + ":" +
                (calendar.get(Calendar.MINUTE) < 10 ? "0" : "") +
                calendar.get(Calendar.MINUTE);
    }

    public final long getTime() {
        return time;
    }

    public final String getTimeText() {
        return timeText;
    }
}
