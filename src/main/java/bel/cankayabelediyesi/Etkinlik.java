/*
 * Event record filled by Gson; getDate renders its date as day, month number, year and 24-hour
 * time.
 */
package bel.cankayabelediyesi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Etkinlik {
    public String title;
    public String content;
    public String shortContent;
    public String address;
    public String mapPosition;
    public ArrayList<String> gallery;
    public Date date;
    public String coverImage;

    public String getDate() {
        // Uses the default locale and time zone; a null date throws.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy HH:mm");
        return formatter.format(date.getTime());
    }
}
