/*
 * Lists the tutorial keys, each carrying a string equal to its constant name;
 * ActiveTutorialManager stores and looks up shown flags under that string within a type's map.
 */
package com.ixvano.dmagazine.activetutorial;

public enum ActiveTutorialKey {

    H00("H00"),
    H01("H01"),
    H02("H02"),
    H03("H03"),

    S00("S00"),
    S01("S01"),
    S02("S02"),
    S03("S03"),
    S04("S04"),

    R00("R00"),
    R01("R01"),
    R02("R02"),
    R03("R03"),
    R04("R04"),
    R05("R05"),

    B00("B00"),
    B01("B01");

    private String mValue;

    private ActiveTutorialKey(String str) {
        this.mValue = str;
    }

    public String getValue() {
        return mValue;
    }

}
