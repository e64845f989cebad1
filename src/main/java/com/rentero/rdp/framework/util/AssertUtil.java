package com.rentero.rdp.framework.util;

import com.rentero.rdp.framework.core.WisExceptionPublisher;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Assert断言工具类
 *
 */
public final class AssertUtil
{
    private AssertUtil()
    {
    }

    /**
     * Throws a business exception when the object is null.
     *
     * @param expression 被检查的对象
     * @param info       异常信息
     * @param objs       参数
     */
    public static void Null(Object expression, String info, Object... objs)
    {
        isNull(expression, info, objs);
    }

    /**
     * Throws a business exception when the object is null.
     *
     * @param expression 被检查的对象
     * @param info       异常信息
     * @param objs       参数
     */
    public static void isNull(Object expression, String info, Object... objs)
    {
        if (null == expression)
        {
            throw WisExceptionPublisher.publishBusinessException(info, objs);
        }
    }

    /**
     * Throws a business exception when the object is not null.
     *
     * @param expression 被检查的对象
     * @param info       异常信息
     * @param objs       参数
     */
    public static void isNotNull(Object expression, String info, Object... objs)
    {
        if (null != expression)
        {
            throw WisExceptionPublisher.publishBusinessException(info, objs);
        }
    }

    /**
     * Throws a business exception when the object is null or empty.
     * for string or collection or map
     *
     * @param expression 被检查的对象
     * @param info       异常信息
     * @param objs       参数
     */
    public static void isEmpty(Object expression, String info, Object... objs)
    {

        isNull(expression, info, objs);
        if (expression instanceof String)
        {
            if ("".equals(expression.toString().trim()))
            {
                throw WisExceptionPublisher.publishBusinessException(info, objs);
            }
        } else if (expression instanceof Collection)
        {
            if (((Collection) expression).isEmpty())
            {
                throw WisExceptionPublisher.publishBusinessException(info, objs);
            }
        } else if (expression instanceof Map)
        {
            if (((Map) expression).isEmpty())
            {
                throw WisExceptionPublisher.publishBusinessException(info, objs);
            }
        }
    }

    /**
     * Throws a business exception when expression1 is less than expression2.
     *
     * @param expression1 比较值
     * @param expression2 比较值
     * @param info        异常信息
     * @param objs        参数
     */
    public static <T extends Comparable> void isLess(T expression1, T expression2, String info, Object... objs)
    {
        if (expression1.compareTo(expression2) < 0)
        {
            throw WisExceptionPublisher.publishBusinessException(info, objs);
        }
    }

    /**
     * Throws a business exception when expression1 is less than or equal to expression2.
     *
     * @param expression1 比较值
     * @param expression2 比较值
     * @param info        异常信息
     * @param objs        参数
     */
    public static <T extends Comparable> void isLessEquals(T expression1, T expression2, String info, Object... objs)
    {
        if (expression1.compareTo(expression2) <= 0)
        {
            throw WisExceptionPublisher.publishBusinessException(info, objs);
        }
    }

    /**
     * Throws a business exception when expression1 is greater than expression2.
     *
     * @param expression1 比较值
     * @param expression2 比较值
     * @param info        异常信息
     * @param objs        参数
     */
    public static <T extends Comparable> void isMoreThan(T expression1, T expression2, String info, Object... objs)
    {
        isLess(expression2, expression1, info, objs);
    }

    /**
     * Throws a business exception when expression1 is greater than or equal to expression2.
     *
     * @param expression1 比较值
     * @param expression2 比较值
     * @param info        异常信息
     * @param objs        参数
     */
    public static <T extends Comparable> void isMoreThanEquals(T expression1, T expression2, String info, Object... objs)
    {
        isLessEquals(expression2, expression1, info, objs);
    }

    /**
     * Throws a business exception when the expression is true.
     *
     * @param expression TRUE/FALSE
     * @param info       异常信息
     * @param objs       参数
     */
    public static void isTrue(boolean expression, String info, Object... objs)
    {
        if (expression)
        {
            throw WisExceptionPublisher.publishBusinessException(info, objs);
        }
    }

    /**
     * Throws a business exception when the expression is false.
     *
     * @param expression TRUE/FALSE
     * @param info       异常信息
     * @param objs       参数
     */
    public static void isFalse(boolean expression, String info, Object... objs)
    {
        isTrue(!expression, info, objs);
    }

    /**
     * Throws a business exception when the string is empty or not numeric.
     *
     * @param expression 被检查的字符串
     * @param info       异常信息
     * @param objs       参数
     */
    public static void isNotNumeric(String expression, String info, Object... objs)
    {
        isEmpty(expression, info, objs);
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        Matcher isNum = pattern.matcher(expression.trim());
        if (!isNum.matches())
        {
            throw WisExceptionPublisher.publishBusinessException(info, objs);
        }
    }


}
