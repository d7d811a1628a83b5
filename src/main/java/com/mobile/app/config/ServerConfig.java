package com.mobile.app.config;

/**
 * Settings of the offer-wall server; runs point serverUrl at the server on this machine.
 */
public class ServerConfig
{
  /**
   * Mutable static; the trailing slash is part of the value.
   */
  public static String serverUrl = "http://localhost:8080/";
  public static String requestParams = "";
}
