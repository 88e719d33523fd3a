/*
 * Holds one user's profile and relationship state and can be passed through an Android Parcel.
 * writeToParcel and the private Parcel constructor must handle the fields in exactly the same
 * order, or every later value is read into the wrong field. Booleans are written as the ints held
 * in TRUE and FALSE. is_in_circle, a nullable Boolean, is preceded by a presence marker. equals
 * and hashCode compare the same seven fields and leave out the three request flags, so users
 * differing only in those flags count as equal.
 */
package com.renretia.android.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MyPostUserBean implements Parcelable
{
	private int id;

	private String first_name;

	private String profile_image;
	private String is_following;

	private String name;

	private String last_name;
	
	private Boolean is_in_circle;

	private boolean is_requested;
	private boolean has_follow_request;
	private boolean has_got_follow_request;

	/**
	 * Instance fields, not static, and never written to the parcel. Field initialisers run before
	 * a constructor body, so the Parcel constructor already sees 1 and 2 here.
	 */
	private int TRUE = 1, FALSE = 2;

	public MyPostUserBean()
    {
    }

	/**
	 * Reads back what writeToParcel wrote. Example: is_in_circle false is written as 1 then 2.
	 * Here 1 != 2 marks it present and 2 != 2 gives false. For null only 2 was written, so the
	 * field stays null.
	 */
	private MyPostUserBean(Parcel in)
	{
		id = in.readInt();
		first_name = in.readString();
		profile_image = in.readString();
		is_following = in.readString();
		name = in.readString();
		last_name = in.readString();
		// The presence marker. Any value other than FALSE counts as present, which triggers
		// reading one more int.
		boolean isInCircle = in.readInt() != FALSE;
		if (isInCircle)
			is_in_circle = in.readInt() != FALSE;
		// Equivalent to comparing with TRUE: only the value 1 gives true, and any other int gives
		// false.
		is_requested = in.readInt() != TRUE ? false : true;
		has_follow_request = in.readInt() == TRUE;
		has_got_follow_request = in.readInt() == TRUE;
	}

	/**
	 * Reads the same has_follow_request flag that setHasSentRequest writes.
	 */
	public boolean hasFollowRequestSend()
	{
		return has_follow_request;
	}

	public void setHasSentRequest(boolean followRequest)
	{
		has_follow_request = followRequest;
	}

	/**
	 * Reads has_got_follow_request, the flag written by setGotFollowRequest.
	 */
	public boolean isAnyFollowRequest()
	{
		return has_got_follow_request;
	}

	public void setGotFollowRequest(boolean followRequest)
	{
		has_got_follow_request = followRequest;
	}


	public String getIs_following ()
	{
		return is_following;
	}

		public void setIs_following (String status)
		{
			is_following = status;
		}
                
	public int getId ()
	{
		return id;
	}

	public void setId (int id)
	{
		this.id = id;
	}

	public String getFirst_name ()
	{
		return first_name;
	}

	public void setFirst_name (String first_name)
	{
		this.first_name = first_name;
	}

	public String getProfile_image ()
	{
		return profile_image;
	}

	public void setProfile_image (String profile_image)
	{
		this.profile_image = profile_image;
	}

	public String getName ()
	{
		return name;
	}

	public void setName (String name)
	{
		this.name = name;
	}

	public String getLast_name ()
	{
		return last_name;
	}

	public void setLast_name (String last_name)
	{
		this.last_name = last_name;
	}
	
	public Boolean is_in_circle ()
	{
		return is_in_circle;
	}
	
	public void setIs_in_circle (Boolean is_in_circle)
	{
		this.is_in_circle = is_in_circle;
	}

	@Override
	public String toString()
	{
		// Leaves out the following status, the circle flag and the three request flags.
		return "ClassPojo [id = "+id+", first_name = "+first_name+", profile_image = "+profile_image+", name = "+name+", last_name = "+last_name+"]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(id);
		dest.writeString(first_name);
		dest.writeString(profile_image);
		dest.writeString(is_following);
		dest.writeString(name);
		dest.writeString(last_name);

		// Null is encoded as a single FALSE with no value after it. The reader depends on this to
		// decide whether one more int follows.
		if (is_in_circle == null)
			dest.writeInt(FALSE);
		else
		{
			dest.writeInt(TRUE);
			// Unboxes the Boolean. The null check above ensures it is non-null at this point.
			dest.writeInt(is_in_circle == true ? TRUE : FALSE);
		}
		dest.writeInt(is_requested ? TRUE : FALSE);
		dest.writeInt(has_follow_request ? TRUE : FALSE);
		dest.writeInt(has_got_follow_request ? TRUE : FALSE);
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances, so it must keep
	 * that name.
	 */
	public final static Parcelable.Creator<MyPostUserBean> CREATOR = new Parcelable.Creator<MyPostUserBean>()
	{
		@Override
		public MyPostUserBean createFromParcel(Parcel source)
		{
			return new MyPostUserBean(source);
		}

		@Override
		public MyPostUserBean[] newArray(int size)
		{
			return new MyPostUserBean[size];
		}
	};

	@Override
	public int describeContents()
	{
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, which keeps equal beans giving equal hash codes.
		return new HashCodeBuilder().append(id).append(first_name).append(profile_image).append(is_following).append(name).append(last_name).
				append(is_in_circle).toHashCode();
	}

	@Override
	public boolean equals(Object o) {
		if(o == this)
			return true;
		if(!(o instanceof MyPostUserBean))
			return false;

		MyPostUserBean bean = (MyPostUserBean)o;

		return new EqualsBuilder().append(id, bean.id).append(first_name, bean.first_name).append(profile_image, bean.profile_image).
				append(is_following, bean.is_following).append(name, bean.name).append(last_name, bean.last_name).append(is_in_circle, bean.is_in_circle).isEquals();
	}

	public boolean is_requested() {
		return is_requested;
	}

	public void setIs_requested(boolean is_requested) {
		this.is_requested = is_requested;
	}
}
