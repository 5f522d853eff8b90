package com.torretix.main.pojo;

/**
 * Common parent of the X3 reply objects parsed by Gson.
 */
public class X2BaseVo {

}
