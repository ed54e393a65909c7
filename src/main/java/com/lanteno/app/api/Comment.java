package com.lanteno.app.api;

/**
 * A comment sent as the body of the comment PUT. The server fills in the user's name.
 */
public class Comment extends Item.Comment {

}
