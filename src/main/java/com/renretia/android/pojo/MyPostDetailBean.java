package com.renretia.android.pojo;

/**
 * One entry of MyPostBean's posts array. No caller reads its fields.
 */
public class MyPostDetailBean {
}
