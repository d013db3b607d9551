/*
 * Lists every step of the active tutorial as a constant with a string value such as "R01-2". The
 * dialog fragment takes the first three characters of that value to find the step's group.
 */
package com.ixvano.dmagazine.activetutorial;

/**
 * アクティブチュートリアルのステップ詳細KEYを表す定数列挙体
 */
public enum ActiveTutorialDetailKey {

    R00_1("R00-1"),
    R00_2("R00-2"),
    R00_3("R00-3"),
    R01_1("R01-1"),
    R01_2("R01-2"),
    R01_3("R01-3"),
    R01_4("R01-4"),
    R02_1("R02-1"),
    R02_2("R02-2"),
    R03_1("R03-1"),
    R03_2("R03-2"),
    R04_1("R04-1"),
    R05_1("R05-1");

    private String mValue;

    ActiveTutorialDetailKey(String value) {
        this.mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
