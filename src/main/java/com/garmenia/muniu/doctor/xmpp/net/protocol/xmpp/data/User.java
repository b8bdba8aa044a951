/*
 * Serializable profile of one contact, identified by its jid, with personal fields, a status code,
 * online and VIP flags and a photo list. Every string field starts empty and its setter ignores
 * null, so the string getters never return null. Identity is the jid alone: equals and hashCode
 * ignore all other fields, so two User objects with the same jid collapse to one entry in a set or
 * as a map key.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {

	/**
	 * Serialized User objects, including their Photo lists, stay readable only while this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = -7323314018400761124L;

	private String jid = "";// id
	private String nick = ""; 
	private String sex = ""; // 性别
	private String location = ""; // 坐标
	private String distance = ""; // 坐标距离
	private boolean isOnline = false; // 在线

	private int status=-1;// 状态字段，默认-1
	private String province = "";
	private String city = "";
	private String birthDay = "";
	private String phone = "";
	private String email = "";
	private boolean isVip = false;
	
	private String subscription = "";
	private String hometown = "";

	private String signature = ""; // 个性签名
	private String popular = "";// 人气值
	private String pwd = "";
	
	/**
	 * Starts as an empty list, so getPhotos returns non-null unless setPhotos is given null.
	 */
	private ArrayList<Photo> photoList = new ArrayList<Photo>();
	private int numOfPic = 0;

	public User() {
	}

	/**
	 * Unlike setJid, this keeps any resource part, so new User("a@host/pc") is not equal to a User
	 * after setJid("a@host/pc"), which stores "a@host".
	 */
	public User(String jid) {
		if (jid != null)
			this.jid = jid;
	}

	public User(String jid, String nick) {
		if (jid != null)
			this.jid = jid;
		if (nick != null)
			this.nick = nick;
	}

	/**
	 * Cuts at the first '/', so "a@host/pc/x" becomes "a@host". A jid without '/' is stored whole,
	 * and null leaves the current value.
	 */
	public void setJid(String jid) {
		if (jid != null) {
			this.jid = (jid.indexOf("/") != -1 ? jid.substring(0,
					jid.indexOf("/")) : jid);
		}
	}

	public String getJid() {
		return jid;
	}

	public void setNick(String nick) {
		if (nick != null) {
			this.nick = nick;
		}
	}

	public String getNick() {
		return nick;
	}

	public void setSex(String sex) {
		if (sex != null) {
			this.sex = sex;
		}
	}

	public String getSex() {
		return sex;
	}

	public void setLocation(String location) {
		if (location != null) {
			this.location = location;
		}
	}

	public String getLocation() {
		return location;
	}

	public void setDistance(String distance) {
		if (distance != null) {
			this.distance = distance;
		}
	}

	public String getDistance() {
		return distance;
	}

	public void setOnline(boolean flag) {
		this.isOnline = flag;
	}

	public boolean isOnline() {
		return isOnline;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
	
	
	public void setProvince(String province){
		if(province != null){
			this.province = province;
		}
	}
	
	public String getProvince(){
		return province;
	}
	
	
	public void setCity(String city){
		if(city != null){
			this.city = city;
		}
	}
    public String getCity(){
		return city;
	}
    
    
    public void setBirthday(String birthDay){
    	if(birthDay != null){
    		this.birthDay = birthDay;
    	}
    }
    
    /**
     * Returns the value stored by setBirthday.
     */
    public String getBirtyday(){
    	return birthDay;
    }
    
  
    
    public void setPhone(String phone){
    	if(phone != null){
    		this.phone = phone;
    	}
    }
    
    public String getPhone(){
    	return phone;
    }
    
    
    public void setEmail(String email){
    	if(email != null){
    		this.email = email;
    	}
    }
    
    public String getEmail(){
    	return email;
    }
    
    public void setIsVip(boolean isVip){
    	this.isVip = isVip;
    }
    
    public boolean isVip(){
    	return isVip;
    }
    
	public void setSignature(String signature) {
		if (signature != null) {
			this.signature = signature;
		}
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Stores the given list itself, not a copy; null is accepted, after which getPhotos returns
	 * null.
	 */
	public void setPhotos(ArrayList<Photo> photos) {
		this.photoList = photos;
	}

	/**
	 * Returns the live list, so changes the caller makes to it change this user.
	 */
	public ArrayList<Photo> getPhotos() {
		return photoList;
	}

	public void setSubscription(String subscribe) {
		if (subscribe != null) {
			this.subscription = subscribe;
		}
	}

	public String getSubscription() {
		return subscription;
	}

	public void setPopularity(String popularity) {
		if (popularity != null) {
			this.popular = popularity;
		}
	}

	public String getPopularity() {
		return popular;
	}

	public void setPwd(String pwd) {
		if (pwd != null) {
			this.pwd = pwd;
		}
	}

	public String getPwd() {
		return pwd;
	}
	
	public void setHomeTown(String hometown) {
		if (hometown != null) {
			this.hometown = hometown;
		}
	}
	
	public String getHomeTown() {
		return hometown;
	}

	/**
	 * Built from jid only, matching equals: 31 * 1 + jid.hashCode(), or 31 when jid is null.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((jid == null) ? 0 : jid.hashCode());
		return result;
	}

	/**
	 * The getClass check means an instance of a subclass is never equal to a plain User, even with
	 * the same jid.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (jid == null) {
			if (other.jid != null)
				return false;
		} else if (!jid.equals(other.jid))
			return false;
		return true;
	}
}
