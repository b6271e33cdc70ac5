package special.app.photocontacts.item;

/**
 * One email row of the contacts provider, keyed by the contact ID it belongs to.
 */
public class ItemMail {
    private int id;
    private String mail;

    public ItemMail(int id, String mail) {
        this.id = id;
        this.mail = mail;
    }

    public int getId() {
        return id;
    }

    public String getMail() {
        return mail;
    }
}
