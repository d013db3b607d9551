/*
 * Plain mutable holder pairing an advertisement id with the page after which it is placed.
 */
package com.talbeza.android.nfbookreader;

/**
 * EPUBの広告配置情報を保持するクラス
 */
public class EPUBAdvertisementDeployment
{
    public String id;
    public int afterPage;
 }
