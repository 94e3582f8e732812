/*
 * Level-filtered wrapper over android.util.Log with one shared tag. A message is written only when
 * the current level is at or below the method's own level, so higher levels are quieter. The Class
 * overloads put the class's simple name in 【】 in front before calling the String overloads, and an
 * empty message is replaced by a warning about it.
 */
package com.norvetor.sdklm.utils;

import android.text.TextUtils;
import android.util.Log;

public class WMLogger
{
  public static final int LEVEL_D = 0;
  public static final int LEVEL_E = 3;
  public static final int LEVEL_I = 1;
  /**
   * Higher than every method's threshold, the highest being LEVEL_E at 3, so this level silences
   * all output.
   */
  public static final int LEVEL_NO = 4;
  public static final int LEVEL_W = 2;
  /**
   * The literal contains R, so the default is always LEVEL_I until a config call changes it.
   */
  private static int level = "TMGameSDK2.0.8_R".indexOf("R") >= 0 ? LEVEL_I : LEVEL_D;//默认输出info级别
  private static String tag = "WMLogger";

  private static String formatMessage(Class clazz, String msg)
  {
    return new StringBuffer().append("【").append(clazz.getSimpleName()).append("】 ").append(msg).toString();
  }

  public static void config(String logTag, int logLevel)
  {
    tag = logTag;
    level = logLevel;
  }

  public static void config(String logTag, boolean debug)
  {
    tag = logTag;
    if (debug)
    {
      level = LEVEL_D;
      return;
    }
    level = LEVEL_I;
  }

  /**
   * Keeps the current tag and switches only between LEVEL_D and LEVEL_I.
   */
  public static void config(boolean debug)
  {
    if (debug)
    {
      level = LEVEL_D;
      return;
    }
    level = LEVEL_I;
  }

  public static void d(Class clazz, String msg)
  {
    if (level <= LEVEL_D)
      d(formatMessage(clazz, msg));
  }

  public static void d(String msg)
  {
    // The warning goes through formatMessage, which never yields an empty string, so this check
    // cannot recurse.
    if (TextUtils.isEmpty(msg))
    {
      w(WMLogger.class, "Log.d msg is null");
      return;
    }
    if (level <= LEVEL_D)
    {
      Log.d(tag, msg);
    }
    
  }

  public static void e(Class clazz, String msg)
  {
    if (level <= LEVEL_E)
      e(formatMessage(clazz, msg));
  }

  public static void e(String msg)
  {
    if (TextUtils.isEmpty(msg))
    {
      w(WMLogger.class, "Log.e msg is null");
      return;
    }
    if (level <= LEVEL_E)
    {
      Log.e(tag, msg);
    }
    
  }

  public static int getLevelConfig()
  {
    return level;
  }

  public static void i(Class clazz, String msg)
  {
    if (level <= LEVEL_I)
      i(formatMessage(clazz, msg));
  }

  public static void i(String msg)
  {
    if (TextUtils.isEmpty(msg))
    {
      w(WMLogger.class, "Log.i msg is null");
      return;
    }
    if (level <= LEVEL_I)
    {
      Log.i(tag, msg);
    }
  }

  /**
   * At LEVEL_W (2), d and i are dropped while w and e are written.
   */
  public static void w(Class clazz, String msg)
  {
    if (level <= LEVEL_W)
      w(formatMessage(clazz, msg));
  }

  public static void w(String msg)
  {
    if (TextUtils.isEmpty(msg))
    {
      w(WMLogger.class, "Log.w msg is null");
      return;
    }
    if (level <= LEVEL_W)
    {
      Log.w(tag, msg);
    }
  }
}
