package com.renretia.android.pojo.settings;

import com.renretia.android.pojo.Comment;

/**
 * The body of a new comment request: {"comment": {...}}.
 */
public class CommentPojoModel {

    private Comment comment;

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}
