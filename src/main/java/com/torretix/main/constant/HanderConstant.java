/*
 * Holds two int codes, 99200 and 99400, named for data-lookup results.
 */
package com.torretix.main.constant;

public class HanderConstant
{


    public final static int FOUND_DATA_SUCCESS = 99200;


    public final static int NOT_FOUND_DATA = 99400;
}
