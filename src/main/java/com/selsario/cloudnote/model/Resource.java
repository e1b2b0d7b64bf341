/*
 * Holds one file attached to a note, linked to it through noteId, with its path, name, type, size
 * in bytes, times, version and status; it is Serializable.
 */
package com.selsario.cloudnote.model;

import java.io.Serializable;

public class Resource implements Serializable{
	private static final long serialVersionUID = 6480848938112011683L;
	public int id;
	public int resourceId;
	public int noteId;
	public int version;
	public long createTime;
	public long modifyTime;
	public String path;
	public String name;
	public String type;
	public int status;
	/**
	 * This is a long so that sizes above Integer.MAX_VALUE bytes still fit.
	 */
	public long fileSize;
	
	public Resource(int id,int resourceId,int noteId,int version,long createTime,long modifyTime,String path,
			String name,String type,int status,long fileSize)
	{
		this.id = id;
		this.resourceId = resourceId;
		this.noteId = noteId;
		this.version = version;
		this.createTime = createTime;
		this.modifyTime = modifyTime;
		this.path = path;
		this.name = name;
		this.type = type;
		this.status = status;
		this.fileSize = fileSize;
	}
}
