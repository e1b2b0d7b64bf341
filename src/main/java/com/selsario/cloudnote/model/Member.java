/*
 * Holds one account record in public fields, all set by the constructor, and is Serializable with
 * a fixed serialVersionUID so that stored forms stay readable while the fields are unchanged.
 */
package com.selsario.cloudnote.model;

import java.io.Serializable;

public class Member implements Serializable{
	private static final long serialVersionUID = -7722494644232841094L;
	public int id;
	public int userId;
	public String email;
	public String token;
	public String nickName;
	public int synVersion;
	
	public Member(int id,int userId,String email,String token,String nickName,int synVersion)
	{
		this.id = id;
		this.userId = userId;
		this.email = email;
		this.token = token;
		this.nickName = nickName;
		this.synVersion = synVersion;
	}
}
