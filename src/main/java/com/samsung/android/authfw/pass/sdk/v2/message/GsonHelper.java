/*
 * Builds one shared Gson instance when the class loads, and the message classes use it to read and
 * write their JSON.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.samsung.android.authfw.sdk.pass.message.Message;

import java.lang.reflect.Type;

public class GsonHelper
{
  private static final Gson gson;

  static
  {
    GsonBuilder builder = new GsonBuilder();
    builder.disableHtmlEscaping();
    gson = builder.create();
  }

  public static <T extends Message> T fromJson(String json, Class<T> messageClass)
  {
    return gson.fromJson(json, messageClass);
  }

  public static <T> T fromJson(String json, Type type)
  {
    return (T)gson.fromJson(json, type);
  }

  public static Gson getGson()
  {
    return gson;
  }

  public static String toJson(Message message)
  {
    return gson.toJson(message);
  }
}
