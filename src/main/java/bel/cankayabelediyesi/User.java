/*
 * User record that SP stores as JSON; getFullName joins ad and soyad with one space.
 */
package bel.cankayabelediyesi;

public class User {
    int id;
    String ad;
    String soyad;
    String tcno;
    String email;
    String telefon;
    String createDate;
    String skey;

    public String getFullName() {
        return ad + " " + soyad;
    }
}
