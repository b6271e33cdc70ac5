/*
 * Holds one contact as assembled by LoadAllContact: a contact id, photo URI, display name, a list
 * of phone numbers, a like flag, one mail address, a second long id and a lookup key. The
 * constructor sets every field and setters can change them later. getNumber returns the stored
 * list itself, so adding to it changes the contact directly, which the loader relies on when it
 * merges rows.
 */
package special.app.photocontacts.item;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemContact implements Serializable {
    private String mail;
    private int id;
    private String photoUri;
    private String name;
    /**
     * One entry per merged phone row, in cursor order; LoadAllHistory matches calls only against
     * index 0.
     */
    private ArrayList<String> number;
    private boolean like;
    /**
     * LoadAllContact fills this from the phone data row's _ID, while id holds the contact id.
     */
    private long idEdit;
    private String lookUpKey;


    public ItemContact(int id, String photoUri, String name, ArrayList<String> number, boolean like, String mail, long idEdit, String lookUpKey) {
        this.mail = mail;
        this.id = id;
        this.photoUri = photoUri;
        this.name = name;
        this.number = number;
        this.like = like;
        this.idEdit = idEdit;
        this.lookUpKey = lookUpKey;
    }

    public int getId() {
        return id;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getNumber() {
        return number;
    }

    public void setNumber(ArrayList<String> number) {
        this.number = number;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public String getMail() {
        return mail;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    public long getIdEdit() {
        return idEdit;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setIdEdit(long idEdit) {
        this.idEdit = idEdit;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }
}
