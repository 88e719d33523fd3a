/*
 * Plain holder for one comment's data: its text, an int message type, and string ids for the
 * tagged item, the post and the parent, each read and written through a getter and setter pair.
 */
package com.renretia.android.pojo;

public class Comment
{
	private String body;

	private Comment comment;

	private int message_type;

	private String tagged_id;

	private String post_id;

	private String parent_id;

	public int getMessage_type()
	{
		return message_type;
	}

	public void setMessage_type(int message_type)
	{
		this.message_type = message_type;
	}

	public String getBody ()
	{
		return body;
	}

	public void setBody (String body)
	{
		this.body = body;
	}

	public String getTagged_id ()
	{
		return tagged_id;
	}

	public void setTagged_id (String tagged_id)
	{
		this.tagged_id = tagged_id;
	}

	public String getPost_id ()
	{
		return post_id;
	}

	public void setPost_id (String post_id)
	{
		this.post_id = post_id;
	}

	public String getParent_id ()
	{
		return parent_id;
	}

	public void setParent_id (String parent_id)
	{
		this.parent_id = parent_id;
	}

	@Override
	public String toString()
	{
		// Prints the body and the three ids. The message type and the nested comment are not
		// included, and any unset field prints as the text null.
		return "ClassPojo [body = "+body+", tagged_id = "+tagged_id+", post_id = "+post_id+", parent_id = "+parent_id+"]";
	}
}
