/*
 * Turns a throwable's stack trace into a String for use in messages such as BaseException
 * arguments; the Error and Exception overloads only upcast to the Throwable version.
 */
package com.rentero.rdp.framework.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 采用输入输出流方式来获取错误信息
 */
public class LogCollect {
	private static Logger vLogger = LoggerFactory.getLogger(LogCollect.class);
	
	/**
	获取错误信息
	*/
	public static String getStackLog(Error error) {
		return getStackLog((Throwable)error);
	}	
	
	/**
	获取异常信息
	*/
	public static String getStackLog(Exception ex) {
		return getStackLog((Throwable)ex);
	}
	
	/**
	获取错误信息
	*/
	public static String getStackLog(Throwable ex){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		
		String rtn;
		String vStr = "Get the stack info error";
		try {
			// The trace is written into an in-memory buffer and read back as text.
			ex.printStackTrace(pw);
			sw.flush();
			rtn = sw.toString();
			sw.close();
			pw.close();
		} catch (IOException e) {
			// If closing the writer throws, the whole result becomes this fixed message.
			rtn = vStr;
		}		
		return rtn;
	}
}
