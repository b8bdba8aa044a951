/*
 * Serializable record of one photo: an id, file ids for the thumbnail and the full picture, their
 * local paths, and a flag marking the photo as new.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data;

import java.io.Serializable;

public class Photo implements Serializable{

	
	/**
	 * Changing this value makes Photo objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -721508621238499817L;
	private String id = "";
	private String small_pic = "";
	private String large_pic = "";
	private String ThumbnailPath = "";
	private String PicPath = "";
	private boolean isNewPic = false;
	
	
	
	public Photo()
	{
		
	}
	
	/**
	 * Paths stay empty and the flag stays false until they are set separately.
	 */
	public Photo(String id, String small_pic, String large_pic)
	{
		this.id = id;
		this.small_pic = small_pic;
		this.large_pic = large_pic;
	}

	
	/**
	 * setOrder and getOrder work on the id field.
	 */
	public void setOrder(String id){
		this.id = id;
	}
	
	public String getOrder(){
		return id;
	}
	
	/**
	 * The thumbnail file id lives in small_pic and the full picture's file id in large_pic; these
	 * setters store null as given.
	 */
	public void setThumbnailFileid(String fid){
		this.small_pic = fid;
	}
	
	public String getThumbnailFileid(){
		return small_pic;
	}
	
	public void setPicFileid(String fid){
		this.large_pic = fid;
	}

	public String getPicFileid(){
		return large_pic;
	}
	
	
	public void setThumbnailPath(String path){
		this.ThumbnailPath = path;
	}
	
	public String getThumbnailPath(){
		return ThumbnailPath;
	}
	
	
	public void setPicPath(String path){
		this.PicPath = path;
	}
	
	public String getPicPath(){
		return PicPath;
	}
	
    public void setNewPic(boolean isnewpic){
		this.isNewPic = isnewpic;
	}
	
	public boolean isNewPic(){
		return isNewPic;
	}
}
