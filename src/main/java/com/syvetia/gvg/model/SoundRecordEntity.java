/*
 * Plain public-field holder: id defaults to -1, the backup flag defaults to 0, and every string
 * field starts as an empty string rather than null.
 */
package com.syvetia.gvg.model;

public class SoundRecordEntity {

    public int id=-1;
    public String qhdm = "";
    public String xjdm = "";
    public String cyxdm = "";

    public String ksjd = "";

    public String kswd = "";

    public String kssj = "";

    public String ksgc = "";

    public String kssd = "";

    public String jsjd = "";

    public String jswd = "";

    public String jssj = "";

    public String jsgc = "";

    public String jssd = "";

    public String lywj="";
    public int isBackup=0;

}
