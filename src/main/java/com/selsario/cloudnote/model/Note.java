/*
 * Holds one note in public fields: its identifiers and version, owning notebook id, creation and
 * modification times, favourite flag, title and content, coordinates, status and sequence number.
 * The constructor assigns every field from its arguments in declared order. Being Serializable
 * with a fixed serialVersionUID, a note can be written with Java object serialization.
 */
package com.selsario.cloudnote.model;

import java.io.Serializable;

public class Note implements Serializable{
	private static final long serialVersionUID = -7899543884297615175L;
	public int id;
	public int noteId;
	public int version;
	public int notebookId;
	public long createTime;
	public long modifyTime;
	public int favourite;
	public String title;
	public String content;
	public double longitude;
	public double latitude;
	public int status;
	public int seqNum;
	
	public Note(int id,int noteId,int version,int notebookId,long createTime,long modifyTime,int favourite,
			String title,String content,double longitude,double latitude,int status,int seqNum)
	{
		this.id = id;
		this.noteId = noteId;
		this.version = version;
		this.notebookId = notebookId;
		this.createTime = createTime;
		this.modifyTime = modifyTime;
		this.favourite = favourite;
		this.title = title;
		this.content = content;
		this.longitude = longitude;
		this.latitude = latitude;
		this.status = status;
		this.seqNum = seqNum;
	}
}
