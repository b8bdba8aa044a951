/*
 * Static logging front end over android.util.Log that, while the debug flag is on, tags each
 * message with the caller's source file name and prefixes it with the caller's file, method and
 * line. The caller is found by walking the current thread's stack past native, Thread and Mylog
 * frames, so the first frame left is the code that called into this class. With debug off every
 * logging method returns without output.
 */
package com.garmenia.muniu.doctor.xmpp.utils.log;

import android.util.Log;

public class Mylog
{
    private static final String TAG  = "Mylog";

    /**
     * Defaults to on; setDebug(false) silences every level, error included.
     */
    private static boolean      debug = true;
    /**
     * Created lazily only to read Mylog's class name when filtering stack frames.
     */
    private static Mylog        instance;

    private static String getFileName()
    {
        if (instance == null)
        {
            instance = new Mylog();
        }
        final StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        if (stacks == null)
        {
            return null;
        }
        // 获取上一级的调用栈
        for (StackTraceElement stack : stacks)
        {
            // Frames are scanned from the top: native frames, Thread.getStackTrace and every Mylog
            // frame are skipped, so nested calls such as e from error still resolve to the outside
            // caller.
            if (stack.isNativeMethod())
            {
                continue;
            }
            if (stack.getClassName().equals(Thread.class.getName()))
            {
                continue;
            }
            if (stack.getClassName().equals(instance.getClass().getName()))
            {
                continue;
            }
            // The .java suffix is stripped so the tag is the bare file name, for example
            // ALGpsManager.java becomes ALGpsManager.
            return stack.getFileName().replace(".java", "");
        }
        // Reached when no frame outside Mylog, Thread or native code is found; callers then fall
        // back to TAG.
        return null;
    }

    /**
     * 获取运行的方法名
     */
    private static String getFunctionName()
    {
        if (instance == null)
        {
            instance = new Mylog();
        }
        final StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        if (stacks == null)
        {
            return null;
        }
        // 获取上一级的调用栈
        for (StackTraceElement stack : stacks)
        {
            if (stack.isNativeMethod())
            {
                continue;
            }
            if (stack.getClassName().equals(Thread.class.getName()))
            {
                continue;
            }
            if (stack.getClassName().equals(instance.getClass().getName()))
            {
                continue;
            }
            // Gives text such as "ALGpsManager.java isGPSModuleEnable: line" followed by the
            // frame's line number.
            return stack.getFileName() + " " + stack.getMethodName() + ": line "
                    + stack.getLineNumber();
        }
        return null;
    }

    /**
     * 生成带调用位置的日志消息
     */
    private static String createMessage(String msg)
    {
        String functionName = getFunctionName();
        if (functionName != null)
        {
            // For example "gps module disable" logged from ALGpsManager.isGPSModuleEnable becomes
            // "### ALGpsManager.java isGPSModuleEnable: line n - gps module disable ###"; with no
            // caller found the message is left bare.
            msg = "### " + functionName + " - " + msg + " ###";
        }
        return msg;
    }

    public static void i(String msg)
    {
        if (debug)
        {
            // The message is decorated before the tag is looked up; both walk the stack separately
            // and resolve to the same caller.
            msg = createMessage(msg);
            String fileName = getFileName();
            if (fileName != null)
            {
                Log.i(fileName, msg);
            }
            else
            {
                Log.i(TAG, msg);
            }
        }
    }

    public static void v(String msg)
    {
        if (debug)
        {
            msg = createMessage(msg);
            String fileName = getFileName();
            if (fileName != null)
            {
                Log.v(fileName, msg);
            }
            else
            {
                Log.v(TAG, msg);
            }
        }
    }

    public static void d(String msg)
    {
        if (debug)
        {
            msg = createMessage(msg);
            String fileName = getFileName();
            if (fileName != null)
            {
                Log.d(fileName, msg);
            }
            else
            {
                Log.d(TAG, msg);
            }
        }
    }

    public static void e(String msg)
    {
        if (debug)
        {
            msg = createMessage(msg);
            String fileName = getFileName();
            if (fileName != null)
            {
                Log.e(fileName, msg);
            }
            else
            {
                Log.e(TAG, msg);
            }
        }
    }

    public static void error(Exception e)
    {
        if (debug)
        {
            StringBuffer buffer = new StringBuffer();
            String functionName = getFunctionName();
            final StackTraceElement[] stackBuffer = e.getStackTrace();
            if (functionName != null)
            {
                // The header line carries the caller location and the exception's toString, which
                // includes its class name and message.
                buffer.append(functionName + " - " + e + "\r\n");
            }
            else
            {
                buffer.append(e + "\r\n");
            }

            if (stackBuffer != null && stackBuffer.length > 0)
            {
                // Each frame of the exception's stack adds one "[ file:line ]" line; method names
                // are not included.
                for (StackTraceElement elem : stackBuffer)
                {
                    if (elem != null)
                    {
                        buffer.append("[ " + elem.getFileName() + ":" + elem.getLineNumber()
                                + " ]" + "\r\n");
                    }
                }
            }
            // Routed through e, so the whole report is wrapped again by createMessage and logged
            // at error level under the caller's file-name tag.
            Mylog.e(buffer.toString());
        }
    }

    public static void w(String msg)
    {
        if (debug)
        {
            msg = createMessage(msg);
            String fileName = getFileName();
            if (fileName != null)
            {
                Log.w(fileName, msg);
            }
            else
            {
                Log.w(TAG, msg);
            }
        }
    }

    public static void setDebug(boolean d)
    {
        debug = d;
    }
}
