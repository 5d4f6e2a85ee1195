package com.valretix.adutil.parser;

/**
 * The server part of an aggregation config. A complete config holds one; the SDK reads none of it.
 */
public class ServerInfo {
}
