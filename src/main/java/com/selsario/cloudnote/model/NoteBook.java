/*
 * Holds one notebook in public fields, with its ids, version, name, times, status, sequence number
 * and owning user id; it is Serializable.
 */
package com.selsario.cloudnote.model;

import java.io.Serializable;

public class NoteBook implements Serializable{
	private static final long serialVersionUID = -3267610539615508601L;
	public int id;
	public int notebookId;
	public int version;
	public String name;
	public long createTime;
	public long modifyTime;
	public int status;
	public int seqNum;
	public int userId;
	public int defaultNoteBook;
	
	public NoteBook(int id,int notebookId,int version,String name,long createTime,long modifyTime,int status,int seqNum,
			int userId)
	{
		this.id = id;
		this.notebookId = notebookId;
		this.version = version;
		this.name = name;
		this.createTime = createTime;
		this.modifyTime = modifyTime;
		this.status = status;
		this.seqNum = seqNum;
		this.userId = userId;
		// defaultNoteBook is not a constructor argument; it always starts at -1 and must be
		// assigned afterwards.
		this.defaultNoteBook = -1;
	}
}
