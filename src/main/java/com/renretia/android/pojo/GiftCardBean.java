/*
 * Plain holder for one gift card offer: points needed, id, joined flag, remaining count,
 * descriptive text, icon link and two type strings. Each field has its own getter and setter, and
 * no method checks one field against another. All logic sits in toString, which prints every
 * field.
 */
package com.renretia.android.pojo;

public class GiftCardBean
{
    /**
     * Kept as an int and defaults to 0 until set, so a card whose points were never filled in
     * looks free.
     */
    private int points_need;

    private int id;

    /**
     * Stored as an int rather than a boolean. No mapping from numbers to joined or not joined
     * happens in this class.
     */
    private int joined;

    private int total_remaining;

    private String description;

    private String name;

    private String icon_url;

    /**
     * Kept apart from giftcard_type. Nothing here keeps the two strings in step, so set both when
     * changing a card's type.
     */
    private String giftcard_type_val;

    private String giftcard_type;

    public int getPoints_need ()
    {
        return points_need;
    }

    public void setPoints_need (int points_need)
    {
        this.points_need = points_need;
    }

    public int getId ()
    {
        return id;
    }

    public void setId (int id)
    {
        this.id = id;
    }

    /**
     * Despite the is prefix, this returns the raw int unchanged, so callers must compare it to a
     * number themselves.
     */
    public int isJoined ()
    {
        return joined;
    }

    public void setJoined (int joined)
    {
        this.joined = joined;
    }

    public int getTotal_remaining ()
    {
        return total_remaining;
    }

    public void setTotal_remaining (int total_remaining)
    {
        this.total_remaining = total_remaining;
    }

    public String getDescription ()
    {
        return description;
    }

    public void setDescription (String description)
    {
        this.description = description;
    }

    public String getName ()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public String getIcon_url ()
    {
        return icon_url;
    }

    public void setIcon_url (String icon_url)
    {
        this.icon_url = icon_url;
    }

    public String getGiftcard_type_val ()
    {
        return giftcard_type_val;
    }

    public void setGiftcard_type_val (String giftcard_type_val)
    {
        this.giftcard_type_val = giftcard_type_val;
    }

    public String getGiftcard_type ()
    {
        return giftcard_type;
    }

    public void setGiftcard_type (String giftcard_type)
    {
        this.giftcard_type = giftcard_type;
    }

    @Override
    public String toString()
    {
        // Includes all nine fields. Unset strings show as null and unset ints show as 0.
        return "ClassPojo [points_need = "+points_need+", id = "+id+", joined = "+joined+", total_remaining = "+total_remaining+", description = "+description+", name = "+name+", icon_url = "+icon_url+", giftcard_type_val = "+giftcard_type_val+", giftcard_type = "+giftcard_type+"]";
    }
}
