/*
 * Pairs an array of post details with the user they belong to, as two plain fields with getters
 * and setters.
 */
package com.renretia.android.pojo;

public class MyPostBean
{
    /**
     * May be null until set. The getter returns this same array, so changes through it show here.
     */
    private MyPostDetailBean[] posts;

    private MyPostUserBean user;

    public MyPostDetailBean[] getPosts ()
    {
        return posts;
    }

    public void setPosts (MyPostDetailBean[] posts)
    {
        this.posts = posts;
    }

    public MyPostUserBean getUser ()
    {
        return user;
    }

    public void setUser (MyPostUserBean user)
    {
        this.user = user;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [posts = "+posts+", user = "+user+"]";
    }
}
