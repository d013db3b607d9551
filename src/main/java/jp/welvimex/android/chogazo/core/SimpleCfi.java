/*
 * Matches a CFI string by exact equality with the value returned by get().
 */
package jp.welvimex.android.chogazo.core;

/**
 * 文字列の一致で判定するCfi
 * 
 * 
 */
public abstract class SimpleCfi implements Cfi {

    /** {@inheritDoc} */
    @Override
    public boolean match(String cfi) {
        return get().equals(cfi);
    }
}
