package com.rentero.rdp.framework.util;

/**
 * The meaning of the returned string is left to each implementation.
 */
public interface IServiceCommander 
{
	/**
	 * 执行服务调用
	 * 
	 * @param commandName 服务的命令名称
	 */
	String execute(String commandName);
}
