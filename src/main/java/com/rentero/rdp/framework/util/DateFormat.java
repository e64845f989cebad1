/*
 * Converts between Date and String with SimpleDateFormat patterns, defaulting to the date-time
 * pattern when formatting. The string-to-date overloads all end in the three-argument form; the
 * single-string forms first pick a pattern from the text length. Each call builds its own
 * formatter, so no formatter state is shared between calls. A null or unparseable input yields an
 * empty string or null, or a BaseException when vEx is false.
 */
package com.rentero.rdp.framework.util;

import com.rentero.rdp.framework.core.BaseException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
时间格式化工具类
 */

public class DateFormat 
{
	public static final String vDayFormat = "yyyy-MM-dd";
	public static final String vDayTimeFormat = "yyyy-MM-dd HH:mm:ss";

	private static String vName = DateFormat.class.getName();
	public DateFormat()
	{
	}
   
	//使用默认的日期格式将日期转换为字符串
    public static String DateToString(Date DateTime)
    {
        return DateToString( vDayTimeFormat, DateTime);
    }

    //使用指定的日期格式将日期转换为字符串
    public static String DateToString( String sDateFormat, Date DateTime)
    { 	
    	String rtn =""; 
        // A null date gives an empty string instead of failing.
        if(DateTime == null)
        	return rtn;
        
        SimpleDateFormat sdformat = new SimpleDateFormat( sDateFormat);
        rtn = sdformat.format( DateTime);
        
        return rtn;
    }

    //根据传入的文本格式返回日期格式
    private static String getFormat(String text)
    {
        String vDateFormat=null;
        // A 10-character text gets the day pattern and a 19-character text gets the day-time
        // pattern; any other length returns null, so StringToDate returns null without parsing.
        if(text.length()==10)
            vDateFormat=vDayFormat;
        else if(text.length()==19)
            vDateFormat=vDayTimeFormat;
        
        return vDateFormat;
    }
          
    /**
    * 将字符串转为日期类型
    * @param DateTime 日期字符串
    * @return 转换后的日期类对象
     * @throws BaseException
    */
    public static Date StringToDate( String DateTime) throws BaseException
    {       
        return  StringToDate( DateTime, false);
    }

    public static Date StringToDate( String DateTime, boolean vEx) throws BaseException
    {
        if(DateTime==null)
            return null;
        String vDateFormat=getFormat( DateTime);
        if(vDateFormat==null)
            return null;
        
        return  StringToDate( vDateFormat, DateTime, vEx);
    }
    
    public static Date StringToDate( String sDateFormat, String DateTime) throws BaseException
    {
    	return  StringToDate( sDateFormat, DateTime, false);
    }
     
    public static Date StringToDate( String sDateFormat, String DateTime, boolean vEx) throws BaseException
    {
        Date rtn = null;  
        // Null or empty text and a null pattern return null before any parsing.
        if(DateTime==null||DateTime.length()==0||sDateFormat == null)
            return rtn;
        
        SimpleDateFormat sdformat=new SimpleDateFormat( sDateFormat);
        try
        {
        	rtn = sdformat.parse( DateTime);
        } 
        catch (ParseException e)
        {
        	// With vEx true the parse failure is swallowed and null is returned; otherwise the
        	// error code is the class name plus "-001".
        	if(!vEx)
        	{
        		throw new BaseException(vName + "-001", new Object[]{"Convert DateTime Failed." + LogCollect.getStackLog(e)});
        	}
        }
        return rtn;
    }
}
