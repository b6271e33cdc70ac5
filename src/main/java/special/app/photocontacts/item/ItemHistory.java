/*
 * Records one call-log entry: number, call type, date and duration, plus the name, photo URI and
 * mail of the matched contact, which are empty strings when no contact matched. There are no
 * setters, and the constructor takes mail last even though it is declared second.
 */
package special.app.photocontacts.item;

import java.io.Serializable;
import java.util.Date;

public class ItemHistory implements Serializable {
    private String name;
    private String mail;
    private String num;
    private int type;
    private Date date;
    /**
     * Seconds, read from CallLog.Calls.DURATION.
     */
    private int duration;
    private String uri;

    public ItemHistory(String name, String num, int type, Date date, int duration, String uri, String mail) {
        this.name = name;
        this.mail = mail;
        this.num = num;
        this.type = type;
        this.date = date;
        this.duration = duration;
        this.uri = uri;
    }

    public String getMail() {
        return mail;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public int getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public String getNum() {
        return num;
    }

    public int getDuration() {
        return duration;
    }
}
