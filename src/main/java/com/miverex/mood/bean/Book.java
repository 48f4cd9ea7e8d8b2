/*
 * Serializable holder of one book's fields, read and written only through plain getters and
 * setters with no logic of their own. Fields left unset keep Java defaults, so numbers read as 0
 * and strings as null.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * Serializable lets an instance be written whole with Java serialization, such as an Intent extra;
 * no field is transient, so every one of them travels with it.
 */
public class Book implements Serializable{
	

	/**
	 * Stored apart from score, so this rating and the book's overall score live in two separate
	 * fields.
	 */
	private float userScore;
	public float getUserScore() {
		return userScore;
	}
	public void setUserScore(float userScore) {
		this.userScore = userScore;
	}
	/**
	 * 评论数
	 */
	private int tweetNum;

	public int getTweetNum() {
		return tweetNum;
	}
	public void setTweetNum(int tweetNum) {
		this.tweetNum = tweetNum;
	}
	private int id;
	private String title;
	private String thumbImage;
	/**
	 * isScore and isWantRead are ints rather than booleans; whatever values the data source sets
	 * are kept as given, and an unset one reads as 0.
	 */
	private int isScore;
	private String authorDescs;
	public String getThumbImage() {
		return thumbImage;
	}
	public void setThumbImage(String thumbImage) {
		this.thumbImage = thumbImage;
	}
	public int getIsScore() {
		return isScore;
	}
	public void setIsScore(int isScore) {
		this.isScore = isScore;
	}
	public String getAuthorDescs() {
		return authorDescs;
	}
	public void setAuthorDescs(String authorDescs) {
		this.authorDescs = authorDescs;
	}
	public int getIsWantRead() {
		return isWantRead;
	}
	public void setIsWantRead(int isWantRead) {
		this.isWantRead = isWantRead;
	}
	public int getWantReadNum() {
		return wantReadNum;
	}
	public void setWantReadNum(int wantReadNum) {
		this.wantReadNum = wantReadNum;
	}
	public String getDescs() {
		return descs;
	}
	public void setDescs(String descs) {
		this.descs = descs;
	}
	public String getCatalogDescs() {
		return catalogDescs;
	}
	public void setCatalogDescs(String catalogDescs) {
		this.catalogDescs = catalogDescs;
	}
	private int isWantRead;
	private int wantReadNum;
	private String descs;
	private String catalogDescs;
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	private String image;
	private String bookConcern;
	private float score;
	private int readNum;
	private String author;
	/**
	 * Held as a String, so no date parsing or format check happens in this class.
	 */
	private String publicationTime;
	
	
	public String getBookConcern() {
		return bookConcern;
	}
	public void setBookConcern(String bookConcern) {
		this.bookConcern = bookConcern;
	}
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public int getReadNum() {
		return readNum;
	}
	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPublicationTime() {
		return publicationTime;
	}
	public void setPublicationTime(String publicationTime) {
		this.publicationTime = publicationTime;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
