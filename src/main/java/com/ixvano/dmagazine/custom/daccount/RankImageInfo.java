/*
 * Serializable data holder pairing a URL string with a date.
 */
package com.ixvano.dmagazine.custom.daccount;

import java.io.Serializable;
import java.util.Date;

public class RankImageInfo implements Serializable {

    public String mUrl;
    public Date mDate;
}
