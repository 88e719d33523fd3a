package com.renretia.android.pojo;

/**
 * One address-book row to invite: name, e-mail (or phone number), photo and invited state.
 * Contacts sort by name, ignoring case, then by e-mail, so a TreeSet keeps one row per name and
 * address.
 */
public class ContactDetails implements Comparable<ContactDetails> {

    private String name;

    private String email;

    private String picUrl;

    private String number;

    private String id;

    private boolean isInvited;

    public ContactDetails(String name, String email, String picUrl, String number, String id) {
        this.name = name;
        this.email = email;
        this.picUrl = picUrl;
        this.number = number;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getNumber() {
        return number;
    }

    public boolean isInvited() {
        return isInvited;
    }

    public void setIsInvited(boolean isInvited) {
        this.isInvited = isInvited;
    }

    @Override
    public int compareTo(ContactDetails other) {
        int byName = String.CASE_INSENSITIVE_ORDER.compare(name == null ? "" : name, other.name == null ? "" : other.name);
        if (byName != 0) {
            return byName;
        }
        return (email == null ? "" : email).compareTo(other.email == null ? "" : other.email);
    }
}
