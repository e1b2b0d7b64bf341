/*
 * Records a named function call to perform for a user, with its request id, argument bundle and a
 * status of SUCCESS (1) or FAIL (0).
 */
package com.selsario.cloudnote.model;

import java.io.Serializable;

public class Operation implements Serializable{
	private static final long serialVersionUID = 4567348067507905652L;
	public static final int SUCCESS = 1;
	public static final int FAIL = 0;
	public int id;
	public int userId;
	public String requestId;
	public String function;
	public Param params;
	public int status;
	
	/**
	 * Carries the arguments as parallel arrays, where paramsType[i] describes paramsValue[i];
	 * serializing fails unless every value is itself Serializable.
	 */
	public static class Param implements Serializable
	{
		private static final long serialVersionUID = 5138471503900652816L;
		public int paramsCount;
		public Class[] paramsType;
		public Object[] paramsValue;
	}
	
	public Operation(int id,int userId,String requestId,String function,Param params,int status)
	{
		this.id = id;
		this.userId = userId;
		this.requestId = requestId;
		this.function = function;
		this.params = params;
		this.status = status;
	}
}
